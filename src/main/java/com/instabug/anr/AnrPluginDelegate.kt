/*
 * Declares the ANR plugin's operations and binds the SdkPlugin callbacks to them by default, so an
 * implementation supplies only the six operations. Sleep and stop share one path, and
 * clearAnrThread and reportAnr are tied to no lifecycle callback here.
 */
package com.instabug.anr

import android.content.Context
import com.instabug.anr.model.AnrIncident
import com.instabug.commons.SdkPlugin

/**
 * The ANR plugin's steps, and where the core's lifecycle runs them: built (the context), started
 * (the repro modes), foreground (the detection thread starts), background and stop (it stops).
 */
internal interface AnrPluginDelegate : SdkPlugin {
    fun syncReproModes(context: Context)
    fun attachContext(context: Context)
    fun stopAnrThread()
    fun wakeUp()
    fun clearAnrThread()
    fun reportAnr(anr: AnrIncident)

    override fun init(context: Context) = attachContext(context)
    override fun start(context: Context) = syncReproModes(context)
    override fun wake() = wakeUp()
    override fun sleep() = stopAnrThread()
    override fun stop() = stopAnrThread()
}
