package com.instabug.apm.uitrace.util

import com.instabug.apm.cache.model.CachedUiTrace
import java.util.concurrent.TimeUnit

/**
 * Returns the duration in seconds to be used in the log
 *
 * @return the UI trace duration in seconds
 */
internal val CachedUiTrace.durationSeconds: Long
    get() = TimeUnit.MICROSECONDS.toSeconds(totalDurationMicro)

/**
 * Returns the hang state duration in milliseconds to be used in the log
 *
 * @return the UI trace hang duration in milliseconds
 */
internal val CachedUiTrace.durationMillis: Long
    get() = TimeUnit.MICROSECONDS.toMillis(
        hangDurationMicro
    )
