/*
 * Sends crash-side log output through the SDK logger under one tag, and turns a failed Result into
 * a log line or a non-fatal report.
 */
package com.instabug.commons.logging

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger

private const val CRASH_TAG = "IBG-CR"

fun logError(message: String, throwable: Throwable? = null) = InstabugSDKLogger.e(CRASH_TAG, message, throwable)

fun logVerbose(message: String) = InstabugSDKLogger.v(CRASH_TAG, message)

fun logWarning(message: String) = InstabugSDKLogger.w(CRASH_TAG, message)

private fun Throwable.report(message: String, reportNonFatal: Boolean) {
    // Either way, the caller's text is followed by the throwable's own message, e.g. "Couldn't
    // save: disk full"; when the throwable has no message, it shows as null.
    if (reportNonFatal) IBGDiagnostics.reportNonFatalAndLog(this, "$message: ${this.message}", CRASH_TAG)
    else logError("$message: ${this.message}", this)
}

/** Logs a failure of the result (and reports it as a non-fatal when asked). */
fun <T> Result<T>?.runOrReportError(message: String, reportNonFatal: Boolean = false) {
    // A null or successful result does nothing.
    this?.exceptionOrNull()?.report(message, reportNonFatal)
}

/** The value, or the default when the result failed; the failure is logged (and reported when asked). */
fun <T> Result<T>.getOrReportError(default: T, message: String, reportNonFatal: Boolean = false): T =
    getOrElse {
        it.report(message, reportNonFatal)
        default
    }
