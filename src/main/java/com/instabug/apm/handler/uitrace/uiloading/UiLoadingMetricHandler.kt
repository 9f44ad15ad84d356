/*
 * Holds at most one capture per stage in a fixed array and turns them into a
 * ScreenLoadingCacheEntry, where the start, the duration and every stage value are offsets from
 * the earliest stage captured. Recording and reading share the object's lock, so an entry never
 * mixes half-written stages.
 */
package com.instabug.apm.handler.uitrace.uiloading

import com.instabug.apm.cache.model.ScreenLoadingCacheEntry
import com.instabug.apm.model.EventTimeMetricCapture

/**
 * The stage times of one screen's loading: the lifecycle phases 0..8 (pre-create .. post-resume) and 9, the app's
 * own end of screen loading. The load runs from the first stage recorded to the end mark (9), else to the last phase.
 */
class UiLoadingMetricHandler {
    /**
     * The index is the stage number, with one slot per name in STAGES; a second record at the same
     * index replaces the first.
     */
    private val captures = arrayOfNulls<EventTimeMetricCapture>(STAGES.size)

    fun isMetricSupported(metric: Int): Boolean = metric in captures.indices

    @Synchronized
    fun recordMetric(metric: Int, timeMetric: EventTimeMetricCapture) {
        // Stages outside 0..9, such as -1 or 10, are dropped without notice.
        if (isMetricSupported(metric)) captures[metric] = timeMetric
    }

    fun recordTimeMetric(timeMetric: EventTimeMetricCapture) = recordMetric(END, timeMetric)

    @Synchronized
    fun getCacheEntry(): ScreenLoadingCacheEntry? {
        val start = captures.firstOrNull { it != null } ?: return null
        // Two distinct captures are needed: with only stage 3 recorded, start and end are the same
        // object and null is returned.
        val end = captures.lastOrNull { it != null }?.takeIf { it !== start } ?: return null
        return ScreenLoadingCacheEntry().apply {
            startTime = start.timeStampMicro
            duration = end.getDurationMicroStartingFrom(start)
            // For example, stage 0 at 0 µs and stage 9 at 4,000 µs of monotonic time give duration
            // 4000 and the metrics {pre_create=0, end_screen_loading=4000}.
            metrics = captures.withIndex()
                .filter { it.value != null }
                .associate { STAGES[it.index] to it.value!!.getDurationMicroStartingFrom(start) }
        }
    }

    companion object {
        const val END = 9
        private val STAGES = arrayOf(
            "pre_create", "create", "post_create", "pre_start", "start", "post_start",
            "pre_resume", "resume", "post_resume", "end_screen_loading"
        )
    }
}
