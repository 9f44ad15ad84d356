/*
 * Declares the rate-limit check, plus setters for the limit's period and for the last request's
 * start and end times.
 */
package com.instabug.crash.settings

/** The backend's rate limit on crash reports, and when the last report request ran. */
interface CrashRateLimitSettings {
    val isRateLimited: Boolean
    fun setLimitedUntil(periodSeconds: Int)
    fun setLastRequestStartedAt(time: Long)
    fun setLastRequestCompletedAt(time: Long)
}
