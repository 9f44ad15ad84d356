/*
 * Reads each value fresh from the given activity's system services and configuration on every
 * call. Every method is open, so each reading can be overridden on its own.
 */
package com.instabug.apm.util.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.PowerManager

/** The device state recorded with a UI trace. */
open class DeviceStateProvider2 {
    /** Battery level in percent, or -1 when unknown. */
    open fun getBatteryLevel(activity: Activity): Int {
        // A null receiver registers nothing and returns the sticky battery broadcast, or null when
        // there is none.
        val status = activity.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return -1
        val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Missing extras or a non-positive scale give -1. Otherwise the result is an integer
        // percent, so level 45 of scale 50 gives 90.
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    /**
     * Null when the power service is not a PowerManager.
     */
    open fun isPowerSaveModeEnabled(activity: Activity): Boolean? =
        (activity.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode

    /**
     * Anything but landscape, including an undefined orientation, counts as portrait.
     */
    open fun getScreenOrientation(activity: Activity): String =
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    /** The display's refresh rate in frames per second. */
    @Suppress("DEPRECATION")
    open fun getRefreshRate(activity: Activity): Int = activity.windowManager.defaultDisplay.refreshRate.toInt()
}
