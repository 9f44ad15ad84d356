package com.instabug.apm.uitrace.util

import android.app.Activity
import com.instabug.apm.cache.model.CachedUiTrace
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.uitrace.model.UiTraceEndParams
import com.instabug.apm.util.device.DeviceStateProvider2
import com.instabug.apm.util.isColdStart

/**
 * Creates the UI trace model for this activity.
 */
internal fun Activity.buildUiTraceModel(
    deviceStateProvider: DeviceStateProvider2,
    elapsedTimeMicro: Long,
): UiTraceEndParams {
    // hangEndMicro takes the elapsed time passed in, so the caller decides the clock and the
    // microsecond unit.
    return UiTraceEndParams(
        activityClassName = this.activityName,
        moduleName = javaClass.`package`?.name,
        isColdStart = isColdStart(javaClass),
        refreshRate = deviceStateProvider.getRefreshRate(this),
        elapsedTimeMicro = elapsedTimeMicro,
    )
}

/**
 * Logs a message to notify developers that the Auto UI Trace has started for a particular screen.
 *
 * @param screenName the name of the screen for which the Auto UI Trace has started
 */
internal fun APMLogger2.logScreenStarted(screenName: String) {
    // The screen name is quoted so that leading or trailing spaces, or an empty name, stay visible
    // in the log.
    logDebug("Started Auto UI Trace for screen with name \"$screenName\".")
}

/**
 * Logs a message to notify developers that the Auto UI Trace has ended for a particular screen.
 * The message also provides information about the total duration of the trace and how much time was spent in a hang state.
 *
 * @param screenName the name of the screen for which the Auto UI Trace has ended
 * @param cacheModel the model containing information about the trace
 */
internal fun APMLogger2.logScreenEnded(screenName: String, cacheModel: CachedUiTrace) {
    // Total duration is truncated to whole seconds, so a 999,999 µs trace logs 0 seconds, while
    // hang time is in milliseconds.
    logDebug(
        "Ended Auto UI Trace for screen with name \"$screenName\".\n" +
                "Total duration: ${cacheModel.durationSeconds} seconds\n" +
                "Total hang duration: ${cacheModel.durationMillis} ms",
    )
}

internal object UiTraceUtils {
    fun uiTraceParams(activity: Activity, deviceStateProvider: DeviceStateProvider2, elapsedTimeMicro: Long) =
        activity.buildUiTraceModel(deviceStateProvider, elapsedTimeMicro)

    fun logNewUiTrace(logger: APMLogger2, screenName: String) = logger.logScreenStarted(screenName)

    fun logEndUiTrace(logger: APMLogger2, screenName: String, trace: CachedUiTrace) = logger.logScreenEnded(screenName, trace)
}
