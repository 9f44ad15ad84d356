/*
 * Puts the platform's exit-history query behind an interface so crash features can be given
 * another source; the default returns the query's list unchanged.
 */
package com.instabug.commons

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context

/** What the crash-side features read from the platform. */
interface CommonsProvider {
    /** The app's past process exits as the OS recorded them (Android 11+), newest first. */
    fun getExitInfos(context: Context): List<ApplicationExitInfo>
}

class DefaultCommonsProvider : CommonsProvider {
    /**
     * Pid 0 and max 0 ask for all of this package's processes with no count limit.
     */
    @SuppressLint("NewApi")
    override fun getExitInfos(context: Context): List<ApplicationExitInfo> =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getHistoricalProcessExitReasons(context.packageName, 0, 0)
}
