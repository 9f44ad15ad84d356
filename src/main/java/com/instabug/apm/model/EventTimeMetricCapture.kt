/*
 * Reads both clocks when it is built, so one object marks one instant. Durations use only the
 * nanoTime difference, which a change to the wall clock cannot skew.
 */
package com.instabug.apm.model

import java.util.concurrent.TimeUnit

/** The moment of an event: wall-clock time in microseconds, and a monotonic time for durations. */
class EventTimeMetricCapture {
    val timeStampMicro: Long = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis())
    val nanoTime: Long = System.nanoTime()
    val microTime: Long get() = TimeUnit.NANOSECONDS.toMicros(nanoTime)

    /**
     * The result is negative when start was captured after this one, and the conversion truncates,
     * so 1,999 ns gives 1 µs.
     */
    fun getDurationMicroStartingFrom(start: EventTimeMetricCapture): Long =
        TimeUnit.NANOSECONDS.toMicros(nanoTime - start.nanoTime)

    fun getDurationMillisStartingFrom(start: EventTimeMetricCapture): Long =
        TimeUnit.NANOSECONDS.toMillis(nanoTime - start.nanoTime)
}
