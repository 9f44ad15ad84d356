/*
 * Throttles callbacks: the first value goes out at once on the caller's thread. At each period's
 * end the scheduler delivers the latest queued value and opens another period, or ends throttling
 * when nothing was queued.
 */
package com.instabug.library.util

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Takes the value that a throttler lets through. */
fun interface ThrottleCallback<T> {
    operator fun invoke(value: T)
}

/**
 * Lets a value through at most once a period: the first at once, then the latest one given in the
 * period at its end.
 */
class Throttler(private val scheduler: ScheduledExecutorService) {
    private var pending: (() -> Unit)? = null
    private var throttling = false

    @Synchronized
    fun <T> throttle(callback: ThrottleCallback<T>, value: T, periodMillis: Long) {
        if (throttling) {
            // There is one slot for all callbacks, and the latest value replaces it. With 100 ms
            // and a at 0, b at 10 and c at 50, a goes out at once and c at 100.
            pending = { callback(value) }
            return
        }
        throttling = true
        callback(value)
        scheduler.schedule({ endPeriod(periodMillis) }, periodMillis, TimeUnit.MILLISECONDS)
    }

    private fun endPeriod(periodMillis: Long) {
        val next = synchronized(this) { pending.also { pending = null; throttling = it != null } } ?: return
        next()
        scheduler.schedule({ endPeriod(periodMillis) }, periodMillis, TimeUnit.MILLISECONDS)
    }
}
