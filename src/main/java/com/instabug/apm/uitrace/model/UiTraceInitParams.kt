package com.instabug.apm.uitrace.model

/**
 * @param traceId The identifier of this trace.
 * @param timeStampMicros Timestamp of the trace start in microseconds.
 * @param startTimeMicro Start time of the trace in microseconds.
 * @param batteryLevel The device battery level at the start of the trace.
 * @param isPowerSaveModeEnabled Whether power save mode was enabled at the start of the trace, or `null`.
 * @param screenOrientation The device screen orientation at the start of the trace.
 * @param name The name of the trace.
 * @param screenTitle The screen title associated with the trace.
 * @param isUserDefined True if it is a user trace, false if it is automatic.
 */
internal data class UiTraceInitParams(
    val traceId: Long,
    val timeStampMicros: Long,
    val startTimeMicro: Long,
    val batteryLevel: Int,
    val isPowerSaveModeEnabled: Boolean?,
    val screenOrientation: String,
    val name: String,
    val screenTitle: String,
    val isUserDefined: Boolean
)
