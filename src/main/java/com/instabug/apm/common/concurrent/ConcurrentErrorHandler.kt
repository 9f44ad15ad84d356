/*
 * Sends failures of background work to one place. handle only forwards to reportError, which logs
 * the error with a fixed prefix and reports the same message to diagnostics.
 */
package com.instabug.apm.common.concurrent

import com.instabug.apm.logger.internal.APMLogger
import com.instabug.library.diagnostics.IBGDiagnostics

/** Handles a failure of work handed to another thread: logs it and reports it as a non-fatal. */
object ConcurrentErrorHandler {
    fun handle(throwable: Throwable) = reportError(throwable)

    fun reportError(throwable: Throwable) {
        val message = "Error while running APM background work: ${throwable.message}"
        APMLogger().error(message, throwable)
        IBGDiagnostics.reportNonFatal(throwable, message)
    }
}
