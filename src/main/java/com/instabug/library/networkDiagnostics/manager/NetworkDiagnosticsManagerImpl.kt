package com.instabug.library.networkDiagnostics.manager

import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.networkDiagnostics.caching.NetworkDiagnosticsCache
import com.instabug.library.networkDiagnostics.configuration.NetworkDiagnosticsConfig
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsCallback
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsUtils
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import com.instabug.library.networkDiagnostics.model.RequestCounts
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.DateFormatter
import com.instabug.library.util.DateProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.OrderedExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Implementation of [NetworkDiagnosticsManager] interface.
 * This class is responsible for keeping track of daily network diagnostics and notifying the caller of the current status.
 *
 * @property orderedExecutor executes operations on a background thread.
 * @property configurationProvider provides configuration settings for network diagnostics.
 * @property cachingManager responsible for loading and saving network diagnostics data.
 * @property scheduledExecutor executes operations on a background thread after a timeout is exceeded.
 * @property mainThreadExecutor runs on main thread, used to notify the caller back to the old thread.
 *
 */
internal class NetworkDiagnosticsManagerImpl(
    private val orderedExecutor: OrderedExecutorService,
    private val configurationProvider: NetworkDiagnosticsConfig,
    private val cachingManager: NetworkDiagnosticsCache,
    private val scheduledExecutor: ScheduledExecutorService,
    private val mainThreadExecutor: Executor,
) : NetworkDiagnosticsManager {
    companion object {
        private const val TAG = "IBG-Core"

        private const val DATE_FORMAT = "dd-MM-yyyy"
        /**
         * Compared with count / total. For example, 7 of 10 gives 0.7 and passes, while 6 of 10
         * gives 0.6 and does not.
         */
        private const val SDK_DIAGNOSTICS_ERROR_PERCENTAGE_THRESHOLD = 0.7f
        /**
         * The fifth counted request since the last save triggers an immediate save instead of a
         * timed one.
         */
        private const val MAX_REQUEST_COUNT = 5
        private const val REQUEST_TIMEOUT_MILLIS = 10_000L

        private const val LOG_ND = "ND: "
        private const val LOG_CACHE_DUMP = "Session ended. Dumping network diagnostics to cache"
        private const val LOG_FAILED_REQUESTS_INCREASED = LOG_ND + "Number of failed requests increased: "
        private const val LOG_SUCCEEDED_REQUESTS_INCREASED = LOG_ND + "Number of succeeded requests increased: "
        private const val LOG_MAX_REQUEST_COUNT_EXCEEDED = "Request count threshold reached. Dumping network diagnostics to cache"
        private const val LOG_NETWORK_DIAGNOSTICS_DUMP = "Network diagnostics timed dumping to cache"
        private const val LOG_CACHED_NETWORK_DIAGNOSTICS = "Loading cached network diagnostics"
        private const val LOG_PASSING_DIAGNOSTICS_CALLBACK = "Calling NetworkDiagnosticsCallback with: Date \"s1\", Total requests count \"s2\", And failed requests count \"s3\""
    }

    /**
     * This counts requests since the last save, not lifetime totals. It is reset only after a
     * save, and a value of 0 means there is nothing new to save.
     */
    private var requestCount = 0
    private var sdkEventSubscription: IBGDisposable? = null
    /**
     * This stays null until loadCachedDiagnostics runs with the feature enabled. Until then,
     * increments are dropped rather than queued.
     */
    private var wrapper: NetworkDiagnosticsWrapper? = null
    private var timeoutFuture: ScheduledFuture<*>? = null

    /**
     * Starts the network diagnostics manager.
     * */
    override fun start() {
        executeOnOrderedExecutor { loadCachedDiagnostics() }
    }

    /**
     * Starts a timer to flush data after [REQUEST_TIMEOUT_MILLIS], canceled if any of the following happen first:
     * - threshold of [MAX_REQUEST_COUNT] is reached.
     * - SDK session ends.
     * - Timer schedules another flush.
     * */
    private fun scheduleTimeoutDump() {
        // The scheduled task fires on scheduledExecutor's thread, so it hands the dump back to the
        // ordered executor. This keeps all state changes on a single queue.
        timeoutFuture =
            scheduledExecutor.schedule(
                { scheduleDumpOnExecutor() },
                REQUEST_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS,
            )
    }

    /**
     * Subscribes to SDK core events, specifically listening for the "Session Ended" event.
     */
    private fun subscribeToSdkEvents() {
        sdkEventSubscription =
            IBGCoreEventSubscriber.subscribe {
                handleSDKCoreEvents(it)
            }
    }

    /**
     * Cancels any pending timeout and saves the network diagnostics wrapper [wrapper] to [cachingManager].
     *
     * Runs synchronously for a crashed session, otherwise on the ordered executor.
     */
    internal fun onSessionEnded(isCrashedSession: Boolean) {
        InstabugSDKLogger.v(TAG, LOG_CACHE_DUMP)
        InstabugSDKLogger.d(TAG, LOG_ND + wrapper)

        val dumpTask = {
            cancelPendingTimeout()
            // flush diagnostics to cache when the session ends
            flushDiagnostics()
        }
        // A crashed session dumps inline on the calling thread. A queued task might never run
        // before the process goes away.
        if (isCrashedSession) dumpTask() else executeOnOrderedExecutor { runTask(dumpTask) }
    }

    /**
     * Handles SDK core events.
     * Listens for the "V3Session Finished" event to trigger session end handling.
     *
     * @param sdkEvent The SDK core event that occurred.
     */
    private fun handleSDKCoreEvents(sdkEvent: IBGSdkCoreEvent) {
        if (sdkEvent == IBGSdkCoreEvent.V3Session.V3SessionFinished) {
            this.onSessionEnded(SettingsManager.getInstance().isCrashedSession)
        }
    }

    /**
     * Checks if the request count exceeds the threshold.
     * If the threshold is exceeded, dumps the network diagnostics to the cache and resets the request count.
     * Otherwise, schedules a timed dump.
     */
    private fun checkRequestThreshold() {
        // The timer is cancelled before either branch, so at most one timeout is pending. Each new
        // request restarts the 10-second window.
        cancelTimeoutTimer()
        if (isLimitReached()) {
            InstabugSDKLogger.v(TAG, LOG_MAX_REQUEST_COUNT_EXCEEDED)
            InstabugSDKLogger.d(TAG, LOG_ND + wrapper)
            // save current wrapper object to cache if we reached threshold
            dumpToCache()
        } else {
            // wait for requests for another 10 seconds, then dump
            scheduleTimeoutDump()
        }
    }

    /**
     * Saves the current wrapper object to cache if any requests were counted, then resets the request count.
     * */
    private fun dumpToCache() {
        executeDumpIfConditionsMet {
            cachingManager.saveDiagnostics(it)
            resetRequestCount()
        }
    }

    /**
     * Only executes the dump if requests were counted and a wrapper exists.
     * */
    private inline fun executeDumpIfConditionsMet(block: (NetworkDiagnosticsWrapper) -> Unit) {
        // This skips the write when no request was counted since the last save. It also covers the
        // case where wrapper was never loaded.
        if (requestCount > 0) {
            wrapper?.let {
                block.invoke(it)
            }
        }
    }

    /**
     * Checks if the request date has changed (e.g., a new day has started).
     * If the date has changed, moves the active counts to the daily counts and starts new active counts.
     */
    private fun resetWrapperIfDateChanged() {
        wrapper?.let {
            // On a new day, the current active counts become dailyCounts and the previous
            // dailyCounts are discarded.
            if (it.activeCounts.date != DateProvider.currentDate()) {
                wrapper =
                    NetworkDiagnosticsWrapper(
                        activeCounts = RequestCounts(),
                        dailyCounts = it.activeCounts,
                    )
            }
        }
    }

    /**
     * Resets the local request count to 0.
     */
    private fun resetRequestCount() {
        requestCount = 0
    }

    /**
     * Checks if the amount of requests so far has reached the required threshold.
     * @return true if the number of requests >= [MAX_REQUEST_COUNT], otherwise false.
     */
    private fun isLimitReached() = requestCount >= MAX_REQUEST_COUNT

    /**
     * Increments the count of succeeded requests and adds more requests to the request counter.
     */
    override fun onRequestSucceeded() {
        executeOnOrderedExecutor { incrementSucceededRequests() }
    }

    /**
     * Increments the count of failed requests and adds more requests to the request counter.
     */
    override fun onRequestFailed() {
        executeOnOrderedExecutor { incrementFailedRequests() }
    }

    /**
     * Cancels timeout timer if any pending.
     * */
    private fun cancelTimeoutTimer() {
        // Passing false lets a dump that has already started finish instead of interrupting it.
        timeoutFuture?.cancel(false)
        timeoutFuture = null
    }

    /**
     * Returns true if totalCount is greater than zero and the ratio of the given count to totalCount
     * is at least [SDK_DIAGNOSTICS_ERROR_PERCENTAGE_THRESHOLD], otherwise false.
     */
    private fun isSuccessRateHigh(
        totalCount: Int,
        successCount: Int,
    ): Boolean = totalCount > 0 && successCount.toFloat() / totalCount >= SDK_DIAGNOSTICS_ERROR_PERCENTAGE_THRESHOLD

    /**
     * Clears data associated with cached diagnostics, this won't trigger a save to disk.
     */
    override fun clearCache() {
        cachingManager.clearDiagnostics()
    }

    /**
     * Delivers the network diagnostics data to the provided [NetworkDiagnosticsCallback]
     * when the share of failed requests reaches [SDK_DIAGNOSTICS_ERROR_PERCENTAGE_THRESHOLD].
     */
    override fun deliverDiagnostics(callback: NetworkDiagnosticsCallback) {
        // This runs on the caller's thread, not on the ordered executor, and it both reads and
        // replaces wrapper.
        var date: String
        // extract date and total request count from the wrapper counts
        wrapper?.let { wrapper ->
            val totalRequestCount = NetworkDiagnosticsUtils.totalRequests(wrapper.dailyCounts)
            val failedRequestCount = wrapper.dailyCounts.failedRequests
            // For example, 8 failures out of 10 daily requests gives 0.8, which meets 0.7, so the
            // callback is delivered. 6 out of 10 gives 0.6, so the method returns without any
            // callback.
            val isSuccessful = isSuccessRateHigh(totalRequestCount, failedRequestCount)
            if (!isSuccessful) {
                return@let
            }
            // The date is formatted as "dd-MM-yyyy" before it is logged and passed to the
            // callback.
            date = DateFormatter.format(wrapper.dailyCounts.date, DATE_FORMAT)
            InstabugSDKLogger.v(TAG, LOG_PASSING_DIAGNOSTICS_CALLBACK
                .replace("\"s1\"", date)
                .replace("\"s2\"", "$totalRequestCount")
                .replace("\"s3\"", "${wrapper.dailyCounts.failedRequests}"))

            // The callback is posted to the main thread. The count values were captured above, so
            // the reset below does not change what the callback receives.
            mainThreadExecutor.execute {
                callback.onReady(
                    date,
                    totalRequestCount,
                    wrapper.dailyCounts.failedRequests,
                )
            }

            // we delivered diagnostics, so we reset the delivered counts except for the date.
            this.wrapper = wrapper.copy(
                dailyCounts =
                    wrapper.dailyCounts.copy(
                        succeededRequests = 0,
                        failedRequests = 0,
                    ),
            )
        }
    }

    /**
     * Loads saved network diagnostics from cache.
     *
     * Called when [NetworkDiagnosticsManager] is started.
     */
    private fun loadCachedDiagnostics() {
        // When disabled, wrapper stays null and no event subscription is made, so every later
        // increment and dump does nothing.
        if (!configurationProvider.isEnabled()) return
        InstabugSDKLogger.v(TAG, LOG_CACHED_NETWORK_DIAGNOSTICS)
        // The cache falls back to empty counts, so after this line wrapper is non-null for the
        // rest of the session.
        wrapper = cachingManager.loadDiagnostics()
        subscribeToSdkEvents()

        // reset wrapper if date has changed
        resetWrapperIfDateChanged()
    }

    /**
     * Increments a request counter for failed requests.
     */
    private fun incrementFailedRequests() {
        if (!configurationProvider.isEnabled()) return
        resetWrapperIfDateChanged()
        wrapper?.let {
            // The running count goes up before the threshold check. For example, on the fifth
            // request requestCount becomes 5, which is at least MAX_REQUEST_COUNT, so the data is
            // saved right away.
            requestCount++
            wrapper =
                it.copy(
                    activeCounts =
                        it.activeCounts.copy(
                            failedRequests = it.activeCounts.failedRequests + 1,
                        ),
                )
            InstabugSDKLogger.d(TAG, LOG_FAILED_REQUESTS_INCREASED + wrapper?.activeCounts?.toString())
            checkRequestThreshold() // dumps to cache if max count exceeded, otherwise schedules a timed dump
        }
    }

    /**
     * Increments a request counter for succeeded requests.
     */
    private fun incrementSucceededRequests() {
        if (!configurationProvider.isEnabled()) return
        resetWrapperIfDateChanged()
        wrapper?.let {
            requestCount++
            wrapper =
                it.copy(
                    activeCounts =
                        it.activeCounts.copy(
                            succeededRequests = it.activeCounts.succeededRequests + 1,
                        ),
                )
            InstabugSDKLogger.d(TAG, LOG_SUCCEEDED_REQUESTS_INCREASED + wrapper?.activeCounts?.toString())
            checkRequestThreshold() // dumps to cache if max count exceeded, otherwise schedules a timed dump
        }
    }

    /**
     * Executes all operations on a background thread.
     */
    private fun executeOnOrderedExecutor(runnable: Runnable) =
        orderedExecutor.execute(
            "NetworkDiagnostics",
            runnable,
        )

    /**
     * Flushes the network diagnostics data from memory to cache.
     *
     * This may be called when:
     * 1- The request counter exceeds the threshold of [MAX_REQUEST_COUNT].
     * 2- A session has ended.
     */
    private fun flushDiagnostics() = this.dumpToCache()

    /*
     * Schedules the flush to run on the executor
     */
    private fun scheduleDumpOnExecutor() = executeOnOrderedExecutor { onTimeoutDump() }

    /**
     * Cancels any pending timeout dumps.
     */
    private fun cancelPendingTimeout() = cancelTimeoutTimer()

    /**
     * Runs on the ordered executor after 10 seconds without new requests. It saves only if
     * requests were counted since the last save.
     */
    private fun onTimeoutDump() {
        InstabugSDKLogger.v(TAG, LOG_NETWORK_DIAGNOSTICS_DUMP)
        InstabugSDKLogger.d(TAG, LOG_ND + wrapper)
        dumpToCache()
    }

    /**
     * Runs the given task.
     */
    private fun runTask(task: () -> Unit) {
        task()
    }
}
