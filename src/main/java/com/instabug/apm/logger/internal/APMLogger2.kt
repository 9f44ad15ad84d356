/*
 * Adds debug, info and verbose levels and short aliases to APMLogger. The aliases only forward, so
 * a line comes out the same whichever name is called. The one-argument e writes a plain error line
 * and makes no non-fatal report.
 */
package com.instabug.apm.logger.internal

import android.util.Log

/** APM's logger with one call per level. */
open class APMLogger2 : APMLogger() {
    fun logWarning(message: String) = warn(message)

    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    fun logVerbose(message: String) {
        Log.v(TAG, message)
    }

    fun e(message: String) = logError(message)

    fun e(message: String, throwable: Throwable) = error(message, throwable)

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun v(message: String) = logVerbose(message)
}
