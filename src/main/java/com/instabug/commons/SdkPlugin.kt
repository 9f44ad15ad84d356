/*
 * Turns the core's lifecycle calls into hooks that all default to doing nothing, so a plugin
 * overrides only the hooks it needs. Some calls fan out to several hooks in a fixed order, and the
 * others pass straight to one hook.
 */
package com.instabug.commons

import android.content.Context
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * A feature that the SDK core runs. The core drives it through [init] (the SDK is built),
 * [start] (the SDK has started), [wake] (the app came to the foreground), [sleep] (it went to
 * the background), [stop] (the SDK is stopped) and [handleSdkCoreEvent]. Each plugin overrides
 * the steps it has, under its own names.
 */
interface SdkPlugin {
    /**
     * onPrepare always runs before onInit, and both get the same context.
     */
    fun init(context: Context) {
        onPrepare(context)
        onInit(context)
    }

    fun start(context: Context) = onSdkStarted(context)

    fun wake() {
        onWake()
        onForeground()
    }

    fun sleep() = onBackground()

    /**
     * Three hooks run in order: onStop, then onTeardown, then onRelease.
     */
    fun stop() {
        onStop()
        onTeardown()
        onRelease()
    }

    fun handleSdkCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) = onCoreEvent(sdkCoreEvent)

    fun onPrepare(context: Context) = Unit
    fun onInit(context: Context) = Unit
    fun onSdkStarted(context: Context) = Unit
    fun onWake() = Unit
    fun onForeground() = Unit
    fun onBackground() = Unit
    fun onStop() = Unit
    fun onTeardown() = Unit
    fun onRelease() = Unit
    fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) = Unit
}
