/*
 * Tracks one pending screen loading trace together with its UI trace id and writes it to the cache
 * handler when it is flushed. reportScreenLoading replaces the pending trace, flushing any earlier
 * one first, and reportEndScreenLoading adds end metrics to the pending trace when the ids match.
 * cacheTrace, endTrace and activity pauses flush the trace. cacheTrace, onActivityPaused and
 * reportScreenLoading do their work on the executor, and only while CP screen loading is enabled,
 * whereas endTrace and reportEndScreenLoading run on the calling thread.
 */
package com.instabug.apm.screenloading.handler

import android.app.Activity
import com.instabug.apm.cache.handler.uitrace.UiTraceCacheHandler
import com.instabug.apm.cache.model.ScreenLoadingCacheEntry
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.util.ApmLogs
import java.util.concurrent.Executor

/**
 * Handler for managing ScreenLoading traces, including caching and ending traces based on activity lifecycle events.
 */
internal class ScreenLoadingHandler(
    private val configurationProvider: ApmConfigurationProvider,
    private val cacheHandler: UiTraceCacheHandler,
    private val executor: Executor,
    private val logger: APMLogger2
) : ScreenLoadingHandlerPlugin {

    /**
     * Both fields are set together in createTrace and cleared together in flushCurrentTrace. A
     * trace is cached only while both are non-null.
     */
    private var uiTraceId: Long? = null
    private var currentTrace: ScreenLoadingCacheEntry? = null

    override fun cacheTrace() {
        executor.execute {
            try {
                if (configurationProvider.isCpScreenLoadingEnabled()) {
                    flushCurrentTrace()
                } else {
                    logger.logDebug("CPScreenLoadingHandler.cacheCurrentTrace was not called because feature is disabled")
                }
            } catch (e: Throwable) {
                logError("Failed to cache current screenLoading trace", e)
            }
        }

    }

    /**
     * Flushes on the calling thread with no feature check, unlike cacheTrace.
     */
    override fun endTrace() {
        flushCurrentTrace()
    }

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        executor.execute {
            try {
                if (configurationProvider.isCpScreenLoadingEnabled()) {
                    flushCurrentTrace()
                } else {
                    logger.logDebug("CPScreenLoadingHandler.onActivityPaused was not called because feature is disabled")
                }
            } catch (e: Throwable) {
                logError("error while reporting ScreenLoading", e)
            }
        }
    }

    /**
     * Only adds metrics to the pending trace; the trace is written to the cache later, when
     * something flushes it.
     */
    override fun reportEndScreenLoading(uiTime: Long, uiTraceId: Long) {
        try {
            currentTrace?.let {
                // This return leaves reportEndScreenLoading itself, not just the let block, so a
                // missing or mismatched id leaves the pending trace untouched.
                if (this.uiTraceId == null || this.uiTraceId != uiTraceId) {
                    logger.logDebug("endScreenLoading not reported because of invalid uiTraceId")
                    return
                }
                // A zero or negative uiTime records esl_mus as 0 and keeps the stored duration.
                if (uiTime <= 0) {
                    endWithoutUiTime(it)
                } else {
                    endWithUiTime(it, uiTime)
                }
            }
        } catch (e: Throwable) {
            logError("error while reporting endScreenLoading", e)
        }
    }

    override fun reportScreenLoading(uptimeStart: Long, uptimeEnd: Long, uiTraceId: Long) {
        executor.execute {
            try {
                if (configurationProvider.isCpScreenLoadingEnabled()) {
                    endAndReport(uptimeStart, uptimeEnd, uiTraceId)
                } else {
                    logger.logDebug("CPScreenLoadingHandler.reportScreenLoading was not called because feature is disabled")
                }
            } catch (e: Throwable) {
                logError("error while reporting ScreenLoading", e)
            }
        }
    }

    private fun endAndReport(startTime: Long, endTime: Long, traceId: Long) {
        // Flushing first means a trace that was never ended is still cached under its own id
        // before it is replaced.
        flushCurrentTrace()
        createTrace(startTime, endTime, traceId)
    }

    private fun createTrace(startTime: Long, endTime: Long, traceId: Long) {
        currentTrace = ScreenLoadingCacheEntry().apply {
            setStartTime(startTime)
            setDuration(endTime)
        }
        uiTraceId = traceId
    }

    private fun endWithoutUiTime(currentTrace: ScreenLoadingCacheEntry) {
        currentTrace.setMetrics(mapOf("esl_mus" to 0L))
    }

    private fun endWithUiTime(currentTrace: ScreenLoadingCacheEntry, uiTime: Long) {
        // Example: start 100 and stored duration 50 give 150. With uiTime 400, the duration
        // becomes 300, esl_mus_st becomes 150 and esl_mus becomes 250.
        val startWithStatusbarDuration = currentTrace.getStartTime() + currentTrace.getDuration()

        val statusbarDuration = uiTime - currentTrace.getStartTime()
        currentTrace.setDuration(statusbarDuration)

        currentTrace.setMetrics(
            mapOf(
                "esl_mus_st" to startWithStatusbarDuration,
                "esl_mus" to uiTime - startWithStatusbarDuration
            )
        )
    }

    private fun logError(message: String, throwable: Throwable) {
        ApmLogs.logError(logger, message, throwable)
    }

    /**
     * Both fields are cleared even when nothing was cached, so each trace is written at most once.
     */
    private fun flushCurrentTrace() {
        currentTrace?.let {
            uiTraceId?.let { id ->
                cacheHandler.cacheScreenLoading(it, id)
            }
        }
        uiTraceId = null
        currentTrace = null
    }

}
