package com.instabug.apm.uitrace.model

/**
 * Carries the data known when a UI trace ends.
 *
 * @property activityClassName       Class name of the traced Activity.
 * @property moduleName              The module name, or `null`.
 * @property refreshRate             The display refresh rate captured for the trace.
 * @property elapsedTimeMicro        Elapsed time in microseconds.
 */
internal data class UiTraceEndParams(
    val activityClassName: String,
    val moduleName: String?,
    val refreshRate: Int,
    val elapsedTimeMicro: Long,
    val isColdStart: Boolean = false
)
