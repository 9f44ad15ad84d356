/*
 * Error-reporting helpers for tasks: a throwable is logged by its message, or by its class name
 * when it has none, and an out-of-memory error goes to diagnostics as a non-fatal.
 */
package com.instabug.library.util.threading

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger

/** Logs an error that a task caught and went on from. */
fun Throwable.defensiveLog(tag: String = "IBG-Core") {
    InstabugSDKLogger.e(tag, "Error while running a task: ${message ?: javaClass.simpleName}")
}

/** Reports running out of memory as a non-fatal. */
fun OutOfMemoryError.reportOOM() {
    IBGDiagnostics.reportNonFatal(this, "OOM: ${message ?: ""}")
}
