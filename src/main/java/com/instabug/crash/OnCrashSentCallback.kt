/*
 * A single-method fun interface, so Kotlin callers can pass a lambda.
 */
package com.instabug.crash

import com.instabug.crash.models.CrashMetadata

/** The app's callback, told of each crash report that was sent. */
fun interface OnCrashSentCallback {
    fun onCrashSent(crashMetadata: CrashMetadata)
}
