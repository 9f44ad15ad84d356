/*
 * Counts the SDK's non-fatal errors in a process-wide atomic counter and logs each one;
 * reportedCount reads the running total. Reports that arrive at the same time from different
 * threads are each counted once.
 */
package com.instabug.library.diagnostics

import com.instabug.library.util.InstabugSDKLogger
import java.util.concurrent.atomic.AtomicInteger

/** Reports the SDK's own non-fatal errors: each is logged and counted. */
object IBGDiagnostics {
    private val reported = AtomicInteger()

    @JvmStatic
    val reportedCount: Int
        get() = reported.get()

    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String) {
        reported.incrementAndGet()
        // Logged at verbose level under a fixed tag; reportNonFatalAndLog logs at error level
        // under the caller's tag, with the throwable.
        InstabugSDKLogger.v("IBG-Core", "Non-fatal reported: $message")
    }

    @JvmStatic
    fun reportNonFatalAndLog(throwable: Throwable?, message: String, tag: String) {
        reported.incrementAndGet()
        InstabugSDKLogger.e(tag, message, throwable)
    }
}
