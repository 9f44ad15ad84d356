/*
 * Kotlin shorthands over InstabugSDKLogger that default the tag to the core tag, plus Result
 * helpers that log a failure and pass the result on.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.util.InstabugSDKLogger

private const val CORE_TAG = "IBG-Core"

fun String.log() = InstabugSDKLogger.d(CORE_TAG, this)

fun String.warn() = InstabugSDKLogger.w(CORE_TAG, this)

fun String.logVerbose() = InstabugSDKLogger.v(CORE_TAG, this)

fun logVerbose(message: String, tag: String = CORE_TAG) = InstabugSDKLogger.v(tag, message)

fun logDebug(message: String, tag: String = CORE_TAG) = InstabugSDKLogger.d(tag, message)

fun logInfo(message: String, tag: String = CORE_TAG) = InstabugSDKLogger.d(tag, message)

/** The message with the calling thread's name, for logs of work that hops threads. */
fun formatLogMessage(message: String): String = "$message [thread: ${Thread.currentThread().name}]"

/** Logs the failure of the result, if it failed, with the given message. */
fun <T> Result<T>.logFailure(message: String, tag: String = CORE_TAG): Result<T> = onFailure {
    // The error's message is appended to the given text, so "Couldn't make /a: " is followed by
    // the cause; the same result is returned, so calls can be chained.
    InstabugSDKLogger.e(tag, message + it.message, it)
}

/** The value, or the default when the result failed; a failure is logged. */
fun <T> Result<T>.getOrDefault(default: T, message: String, tag: String = CORE_TAG): T =
    logFailure(message, tag).getOrDefault(default)

object ExtensionLogger {
    @JvmStatic
    fun log(message: String, tag: String) = InstabugSDKLogger.d(tag, message)
}
