/*
 * Tracks in-progress screen loads keyed by screen name, each with its own metric handler and UI
 * trace id. startScreen or startScreenIfAbsent opens an entry, and the record methods feed metrics
 * into that entry's handler. endScreen and flushAll compute a duration through the cache handler
 * and then drop entries, while clear drops them without computing. Records for a name with no open
 * entry are ignored.
 */
package com.instabug.apm.screenloading.repo

import com.instabug.apm.cache.handler.uitrace.UiTraceCacheHandler
import com.instabug.apm.cache.model.ScreenLoadingCacheEntry
import com.instabug.apm.handler.uitrace.uiloading.UiLoadingMetricHandler
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.sanitization.SanitizationValidator
import com.instabug.library.factory.Factory
import com.instabug.library.util.collections.LimitedLinkedHashmap

internal class ScreenLoadingRepoImpl(
    private val uiLoadingMetricHandlerFactory: Factory<UiLoadingMetricHandler>,
    private val screenLoadingCacheHandler: UiTraceCacheHandler,
    private val nativeScreenLoadingStagesValidator: SanitizationValidator<ScreenLoadingCacheEntry>
) : ScreenLoadingRepo {
    /**
     * Keyed by screen name with a capacity argument of 5.
     */
    private val wrapperMap = LimitedLinkedHashmap<String, ScreenLoadingWrapper>(5)

    override fun startScreen(screenName: String, uiTraceId: Long) {
        // Replaces any existing entry for the same name, and that entry's metrics are discarded
        // without computing a duration.
        wrapperMap[screenName] = ScreenLoadingWrapper(uiLoadingMetricHandlerFactory.create(), uiTraceId)
    }

    override fun flushAll() {
        wrapperMap.forEach {
            computeDuration(it.value)
        }
        wrapperMap.clear()
    }

    override fun clear() {
        wrapperMap.clear()
    }

    override fun endScreen(screenName: String) {
        wrapperMap[screenName]?.let {
            computeDuration(it)
        }
        // Removal runs even when no entry existed, which is harmless.
        wrapperMap.remove(screenName)
    }

    override fun startScreenIfAbsent(screenName: String, uiTraceId: Long) {
        if (wrapperMap[screenName] == null)
            startScreen(screenName, uiTraceId)
    }

    override fun recordTimeMetric(
        screenName: String,
        timeMetric: EventTimeMetricCapture
    ): Boolean {
        // Returns true only when an open entry for the name exists.
        wrapperMap[screenName]?.uiLoadingMetricHandler?.let {
            it.recordTimeMetric(timeMetric)
            return true
        }
        return false
    }

    override fun recordEventMetric(screenName: String, timeMetric: EventTimeMetricCapture) =
        wrapperMap[screenName]?.uiLoadingMetricHandler?.let {
            // only recorded when the handler supports metric 9
            if (it.isMetricSupported(9)) {
                it.recordMetric(9, timeMetric)
            }
        } ?: Unit

    override fun recordMetricAt(
        screenName: String,
        timeMetric: EventTimeMetricCapture,
        index: Int
    ) {
        // The index goes to the handler unchecked, with no isMetricSupported test as in
        // recordEventMetric.
        wrapperMap[screenName]?.uiLoadingMetricHandler?.recordMetric(index, timeMetric)
    }

    /**
     * Yields null when the handler has no cache entry or the validator rejects it. Otherwise it
     * passes the entry and trace id to getDuration. Both callers ignore the returned value.
     */
    private fun computeDuration(wrapper: ScreenLoadingWrapper): Long? =
        wrapper.uiLoadingMetricHandler.getCacheEntry()
            ?.takeIf(nativeScreenLoadingStagesValidator::isValid)?.let {
                screenLoadingCacheHandler.getDuration(it, wrapper.uiTraceId)
            }
}
