/*
 * The abstract methods are the storage operations, and the defaulted ones are aliases named for
 * lifecycle events that forward to them. An implementation therefore writes only the eight storage
 * calls, and it can still override any alias.
 */
package com.instabug.apm.screenloading.repo

import com.instabug.apm.model.EventTimeMetricCapture

/**
 * The open screen loadings, by screen name. The lifecycle handler's calls map onto the repo's own: a screen is
 * started at its creation with the id of the UI trace it will carry, each phase is a metric, and pausing ends it.
 */
interface ScreenLoadingRepo {
    fun startScreen(screenName: String, uiTraceId: Long)
    fun startScreenIfAbsent(screenName: String, uiTraceId: Long)
    fun endScreen(screenName: String)
    fun flushAll()
    fun clear()
    /**
     * Returns a Boolean, unlike recordEventMetric, and endScreenLoading passes that result on as
     * it is.
     */
    fun recordTimeMetric(screenName: String, timeMetric: EventTimeMetricCapture): Boolean
    fun recordEventMetric(screenName: String, timeMetric: EventTimeMetricCapture)
    fun recordMetricAt(screenName: String, timeMetric: EventTimeMetricCapture, index: Int)

    /**
     * Pre-create goes to startScreen, while creation below goes to startScreenIfAbsent, so the two
     * calls can behave differently for a screen that is already open.
     */
    fun setPreCreatedTimestamp(screenName: String, uiTraceId: Long) = startScreen(screenName, uiTraceId)

    fun setCreatedTimestamp(screenName: String, uiTraceId: Long) = startScreenIfAbsent(screenName, uiTraceId)

    /**
     * phase is passed on unchanged as the index. The fixed 8 used by markResumedPostRun is the
     * post_resume slot in the stage order of UiLoadingMetricHandler.
     */
    fun recordPhase(screenName: String, timeMetric: EventTimeMetricCapture, phase: Int) =
        recordMetricAt(screenName, timeMetric, phase)

    /**
     * Pausing ends the screen whatever stages were recorded before it.
     */
    fun markPaused(screenName: String) = endScreen(screenName)

    /** Below API 29 there is no post-resume callback: the first main-thread turn after resume stands for it. */
    fun markResumedPostRun(screenName: String, timeMetric: EventTimeMetricCapture) =
        recordMetricAt(screenName, timeMetric, 8)

    /** Records the app's end of loading; false when the screen is no longer open. */
    fun endScreenLoading(screenName: String, timeMetric: EventTimeMetricCapture): Boolean =
        recordTimeMetric(screenName, timeMetric)
}
