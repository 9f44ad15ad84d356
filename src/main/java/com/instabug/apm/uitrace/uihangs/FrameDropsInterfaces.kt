/*
 * FrameCallbackRegistry stands for where Choreographer frame callbacks are added.
 * FrameDropsMonitor is what UiTraceRepository starts, stops, reads and clears once per trace.
 */
package com.instabug.apm.uitrace.uihangs

import android.view.Choreographer
import com.instabug.apm.cache.model.FrameDropsSnapshot

/** Where frame callbacks are added to hear of every frame. */
internal interface FrameCallbackRegistry {
    fun addCallback(callback: Choreographer.FrameCallback)
    fun removeCallback(callback: Choreographer.FrameCallback)
}

/** Watches frames while a screen is shown and sums up its dropped frames and hangs. */
internal interface FrameDropsMonitor {
    fun start()
    fun stop()
    fun getSnapshot(): FrameDropsSnapshot?
    fun clearSnapshot()
}
