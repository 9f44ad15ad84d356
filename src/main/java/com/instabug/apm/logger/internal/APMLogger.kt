/*
 * A thin layer over android.util.Log, open so that APMLogger2 can extend it, with every level
 * written under TAG.
 */
package com.instabug.apm.logger.internal

import android.util.Log

/** APM's logger, under the tag IBG-APM. */
open class APMLogger {
    fun error(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }

    fun logError(message: String?) {
        // A null message is logged as an empty string.
        Log.e(TAG, message.orEmpty())
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    companion object {
        const val TAG = "IBG-APM"
    }
}
