/*
 * Fans out each main-thread Choreographer frame to registered frame callbacks through one
 * self-reposting callback. Add and remove requests are posted to the main-thread handler, so the
 * callback set and the choreographer field are only touched there. The first registration starts
 * frame posting and removing the last one cancels it; a throwing callback is logged and reported
 * on the executor without stopping the others.
 */
package com.instabug.apm.uitrace.uihangs

import android.os.Handler
import android.view.Choreographer
import com.instabug.apm.logger.internal.APMLogger
import com.instabug.library.core.InstabugCore
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

internal class ChoreographerFrameDispatcher(
    private val mainThreadHandler: Handler,
    private val executor: Executor,
    private val logger: APMLogger
) : Choreographer.FrameCallback, FrameCallbackRegistry {

    private var choreographer: Choreographer? = null

    /**
     * Keys are held weakly, so a callback with no other references can drop out of the set without
     * removeCallback being called.
     */
    private val callbacks = Collections.newSetFromMap(WeakHashMap<Choreographer.FrameCallback, Boolean>())

    override fun addCallback(callback: Choreographer.FrameCallback) {
        mainThreadHandler.post {
            addCallbackOnMain(callback)
        }
    }

    override fun removeCallback(callback: Choreographer.FrameCallback) {
        mainThreadHandler.post {
            removeCallbackOnMain(callback)
        }
    }

    private fun addCallbackOnMain(callback: Choreographer.FrameCallback) {
        callbacks.add(callback)
        scheduleFrameCallback()
    }

    private fun removeCallbackOnMain(callback: Choreographer.FrameCallback) {
        callbacks.remove(callback)
        if (callbacks.isEmpty()) {
            // Nulling the field also stops the finally block in doFrame from posting the next
            // frame.
            choreographer?.removeFrameCallback(this)
            choreographer = null
        }
    }

    private fun scheduleFrameCallback() {
        // A non-null choreographer means a frame callback is already pending, so repeated adds
        // never post it twice.
        if (choreographer == null) {
            choreographer = Choreographer.getInstance()
            choreographer?.postFrameCallback(this)
        }
    }

    override fun doFrame(frameTimeNanos: Long) {
        try {
            dispatchFrame(frameTimeNanos)
        } catch (t: Throwable) {
            logger.logError(t.message)
        } finally {
            // Re-posts itself to keep receiving frames while registered
            choreographer?.postFrameCallback(this)
        }
    }

    private fun dispatchFrame(frameTimeNanos: Long) {
        for (callback in callbacks) {
            // Each callback gets its own try, so one failure doesn't skip the remaining callbacks
            // for this frame.
            try {
                callback.doFrame(frameTimeNanos)
            } catch (t: Throwable) {
                reportCallbackError(t)
            }
        }
    }

    private fun reportCallbackError(throwable: Throwable) {
        executor.execute {
            logCallbackError(throwable)
        }
    }

    private fun logCallbackError(throwable: Throwable) {
        logger.logError(throwable.message)
        InstabugCore.reportError(throwable, "couldn't call callback.doFrame¬")
    }
}
