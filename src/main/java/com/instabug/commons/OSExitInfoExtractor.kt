/*
 * Reads the app's past process exits from ActivityManager and keeps those after the given
 * baseline. It sorts them oldest first and reduces each to its reason and time. It then moves the
 * shared DiagnosticsBaseline to the newest exit kept.
 */
package com.instabug.commons

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.instabug.commons.diagnostics.DiagnosticsBaseline

/** One past exit of the app's process, as the OS recorded it. */
data class OSExitInfo(val internalReason: Int, val timestamp: Long)

class OSExitInfoExtraction(val infoList: List<OSExitInfo>)

/**
 * Reads the app's past process exits from the OS (Android 11+): those after the baseline time,
 * oldest first. The baseline then moves to the newest exit read, so each exit is read once.
 */
class OSExitInfoExtractor {
    @SuppressLint("NewApi")
    fun extract(context: Context, baseline: Long): OSExitInfoExtraction {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val infos = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
            .filter { it.timestamp > baseline }
            .sortedBy { it.timestamp }
            .map { OSExitInfo(it.reason, it.timestamp) }
        // With no newer exits the baseline is left unchanged. For example, exits at 100 and 300
        // with baseline 150 keep only 300 and set the baseline to 300.
        infos.lastOrNull()?.let { DiagnosticsBaseline.baseline = it.timestamp }
        return OSExitInfoExtraction(infos)
    }
}
