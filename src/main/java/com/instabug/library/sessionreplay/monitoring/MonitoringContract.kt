/*
 * Splits session replay monitoring into three contracts: the monitor that features call, a
 * controller for one session's log, flag and error events, and a store for per-session analytics.
 * DataStore's lifecycle methods return Futures, so a caller can wait for initialize, cleanse or
 * shutdown to finish. retrieve also returns its result as a Future. delete and retrieve choose
 * their spans through an OperationSelector.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.DataAggregator
import com.instabug.library.internal.filestore.OperationSelector
import com.instabug.library.internal.filestore.SpanDirectory
import com.instabug.library.screenshot.analytics.AnalyticsEvent
import com.instabug.library.sessionreplay.model.SrLog
import java.io.File
import java.util.concurrent.Future

/** Session replay's monitor: it follows sessions and counts what session replay logs, drops and fails at. */
internal interface MonitoringContract {
    fun startSession(sessionId: String)
    fun endSession()
    fun onNewEvent(data: Any)
    fun setEnabled(enabled: Boolean)
    fun disable()
    fun clearMonitoringData()
    fun logEvent(log: SrLog, i: Int)
    fun logCode(i: Int)
    fun logError(error: Throwable)
    fun logConfigurations(configurations: MonitoringConfigFlags)
}

/** Counts a session's logs, flags and errors into its analytics and hands them to the data store. */
internal interface LogController {
    fun startSession(sessionId: String)
    fun onLogEvent(log: SrLog, bit: Int)
    fun onFlagEvent(bit: Int)
    fun onError(throwable: Throwable?)
    fun onConfigurationsChanged(configurations: MonitoringConfigFlags)
    fun shutdown()
    fun onNewEvent(event: AnalyticsEvent)
}

/** Keeps each session's monitoring analytics in a span of the monitoring directory. */
internal interface DataStore {
    fun initialize(operationsDirectory: MonitoringDirectory): Future<*>
    fun cleanse(): Future<*>
    fun shutdown(): Future<*>
    fun startSpan(spanId: String)
    fun stopCurrentSpan()
    fun store(log: SrAnalytics)
    fun delete(spansSelector: OperationSelector)
    /**
     * The aggregator combines the SrAnalytics of the selected spans; the resulting list may hold
     * null entries.
     */
    fun retrieve(aggregator: DataAggregator<SrAnalytics>, spansSelector: OperationSelector): Future<List<SrAnalytics?>>
}

/** An error of the SDK that the monitor records by its code. */
interface SdkException {
    val errorCode: String
}

/** One session's span directory in the monitoring directory; it holds the session's analytics file. */
internal class SessionDirectory(spanId: String, parent: File) : SpanDirectory(parent, spanId) {
    /**
     * Each session's analytics sit in a file with this fixed name inside the span directory built
     * from the parent and the span id.
     */
    fun file(): File = File(this, "sr-monitoring.json")
}
