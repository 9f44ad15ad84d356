/*
 * It is static, so Java callers need no instance, and it writes under the same IBG-APM tag.
 */
package com.instabug.apm.logger

import android.util.Log

/** Logs of the SDK's own protected paths, kept at verbose level. */
object APMLogger {
    @JvmStatic
    fun logSDKProtected(message: String) {
        Log.v("IBG-APM", message)
    }
}
