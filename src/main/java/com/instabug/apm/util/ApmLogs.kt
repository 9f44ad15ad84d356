/*
 * Provides logError for any APMLogger as an extension, and a JvmStatic wrapper so Java can call it
 * as ApmLogs.logError.
 */
package com.instabug.apm.util

import com.instabug.apm.logger.internal.APMLogger
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.library.diagnostics.IBGDiagnostics

object ApmLogs {
    /** Logs the error and reports it as a non-fatal. */
    @JvmStatic
    fun logError(logger: APMLogger2, message: String, throwable: Throwable) = logger.logError(message, throwable)
}

/**
 * Unlike APMLogger's one-argument logError, it takes a throwable, so two-argument calls resolve
 * here.
 */
fun APMLogger.logError(message: String, throwable: Throwable) {
    // Written to the local log first, then reported through IBGDiagnostics with the same message.
    error(message, throwable)
    IBGDiagnostics.reportNonFatal(throwable, message)
}
