/*
 * Counts session replay monitoring events into one SrAnalytics record per session and passes a
 * copy() of it to the data store after each handled event. Until startSession runs, and after
 * shutdown, analytics is null, so mutations are skipped and nothing is stored. Only bits that
 * intersect 0xA0 are handled, and bits that also carry 0x80 select a drop or violation counter.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.screenshot.analytics.AnalyticsEvent
import com.instabug.library.sessionreplay.model.SrLog
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.visualusersteps.ReproConfigurationsProvider

internal class MonitoringLogController(
    private val dataStore: DataStore,
    private val configurationsProvider: ReproConfigurationsProvider,
) : LogController {
    private var analytics: SrAnalytics? = null

    /**
     * 0xA0 covers bits 0x80 and 0x20. For example, 0x81 and 0xA0 gives 0x80, so that bit is
     * monitored, while 0x01 and 0xA0 gives 0, so it is ignored.
     */
    private fun nextLogMask(): Int = 160 // 0xA0

    /**
     * Infix and binds tighter than >, so this reads as (bit and 0x80) > 0.
     */
    private fun hasTypeBit(bit: Int): Boolean = bit and LOG_TYPE_MASK > 0

    private fun isMonitored(bit: Int): Boolean {
        return bit and nextLogMask() > 0
    }

    override fun startSession(sessionId: String) {
        logInfo("[Monitoring] Initializing logging controller", "IBG-SR")
        // Replaces any earlier record, so counts restart for the new session id.
        analytics = SrAnalytics(sessionId)
    }

    override fun onLogEvent(
        log: SrLog,
        bit: Int,
    ) {
        if (!isMonitored(bit)) return
        recordLog(log)
        applyIfFlag(bit) {
            it.sessionStorageViolationDrops++
        }
        // A copy is stored even when the bit carried no type flag.
        analytics?.copy()?.also {
            dataStore.store(it)
        }
    }

    override fun onFlagEvent(bit: Int) {
        if (!isMonitored(bit)) return
        // Every monitored flag event counts one screenshot, whether or not the 0x80 type bit is
        // set.
        mutateAnalytics { analytics ->
            analytics.screenshotsCount++
        }
        applyIfFlag(bit) {
            it.screenshotsStorageViolationDrops++
        }
        analytics?.copy()?.also {
            dataStore.store(it)
        }
    }

    override fun onError(throwable: Throwable?) {
        throwable ?: return
        // The deepest SdkException in the cause chain supplies the code; a throwable without one
        // adds nothing but still triggers a store.
        throwable.findSdkException()?.also { sdk ->
            mutateAnalytics { it.errors.add(sdk.errorCode) }
        }
        analytics?.copy()?.also { dataStore.store(it) }
    }

    override fun onConfigurationsChanged(configurations: MonitoringConfigFlags) {
        // Switched-off feature codes go into the same errors collection as SDK error codes.
        mutateAnalytics { it.errors.addAll(configurations.enabledFeatureCodes()) }
        analytics?.copy()?.also { dataStore.store(it) }
    }

    private fun recordLog(log: SrLog) {
        mutateAnalytics { analytics ->
            when (log.logType) {
                "IBG_LOG" -> analytics.ibgLogsCount++
                "USER_STEP" -> analytics.userStepsCount++
                "SCREENSHOT" -> analytics.screenshotsMetadataCount++
                "NETWORK_LOG" -> analytics.networkLogsCount++
            }
        }
    }

    private fun applyIfFlag(
        bit: Int,
        logic: (SrAnalytics) -> Unit,
    ) {
        if (!hasTypeBit(bit)) return
        mutateAnalytics {
            // Only 0x81 to 0x83 act here: 0x81 marks a violation, 0x82 runs the caller's counter,
            // and 0x83 counts a sampling drop. Other bits with 0x80, such as 0x80 itself, change
            // nothing.
            when (bit) {
                0x81 -> it.aggregateStorageViolation = true
                0x82 -> logic(it)
                0x83 -> it.samplingDrops++
            }
        }
    }

    private fun mutateAnalytics(logic: (SrAnalytics) -> Unit) {
        analytics?.let { logic(it) }
    }

    override fun shutdown() {
        logInfo("[Monitoring] Shutting down logging controller", "IBG-SR")
        // After this, events are ignored until startSession creates a new record.
        analytics = null
    }

    private fun Throwable.findSdkException(): SdkException? =
        generateSequence(this) { current ->
            current.cause
        }.filterIsInstance<SdkException>().lastOrNull()

    private companion object {
        private const val LOG_TYPE_MASK = 0x080
    }

    override fun onNewEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.ErrorEvent -> {
                // Errors are recorded only while repro screenshots are available. The Boolean from
                // add is never null, so a copy is stored whenever the code was offered to the
                // collection.
                analytics.takeIf { configurationsProvider.isReproScreenshotsAvailable() }
                    ?.errors
                    ?.add(event.errorCode)
                    ?.let { analytics?.copy()?.also { dataStore.store(it) } }
            }
        }
    }
}
