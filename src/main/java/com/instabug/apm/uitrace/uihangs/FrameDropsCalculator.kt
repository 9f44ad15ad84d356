/*
 * Remembers only the previous frame's time, so one instance serves one stream of frames, and reset
 * makes the next frame count as a first one.
 */
package com.instabug.apm.uitrace.uihangs

/**
 * From one frame time to the next: how long the gap outlasted a frame's duration, in microseconds, or null when no
 * frame was dropped (or on the first frame).
 */
internal class FrameDropsCalculator {
    private var lastFrameTimeNanos = -1L

    fun calculateFrameDrop(frameTimeNanos: Long, frameDurationThresholdMicro: Float): Number? {
        val last = lastFrameTimeNanos
        lastFrameTimeNanos = frameTimeNanos
        if (last < 0) return null
        // Frames 33,333,333 ns apart with a 16,666 µs threshold give 33,333.3 − 16,666 = 16,667.3
        // µs dropped. Frames 16,000,000 ns apart give a negative value and so null.
        val dropped = (frameTimeNanos - last) / 1000f - frameDurationThresholdMicro
        return dropped.takeIf { it > 0 }
    }

    fun reset() {
        lastFrameTimeNanos = -1L
    }
}
