/*
 * Derives a counting key from an exit reason, e.g. 6 gives exit_reason_6.
 */
package com.instabug.commons.diagnostics.event

/** A past process exit of the given reason, counted to calibrate crash detection. */
data class CalibrationDiagnosticEvent(val reason: Int) {
    val key: String
        get() = "exit_reason_$reason"
}
