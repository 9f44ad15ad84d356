/*
 * Accumulates per-screen totals: each reported drop or hang adds its duration, and only these two
 * adders can change the sums.
 */
package com.instabug.apm.cache.model

/** What the UI-hang tracker saw while a screen was shown: dropped frame time and hang time, in microseconds. */
class FrameDropsSnapshot {
    var droppedFramesMicro = 0L
        private set
    var uiHangsMicro = 0L
        private set

    fun addDroppedFrame(durationMicro: Long) {
        droppedFramesMicro += durationMicro
    }

    fun addUiHang(durationMicro: Long) {
        uiHangsMicro += durationMicro
    }
}
