/*
 * Keeps session replay monitoring analytics on disk, in span directories keyed by session id.
 * Every operation is queued on the ordered executor under one key, so span changes, writes,
 * deletes and reads run in the order they were submitted, against the shared currentDirectory.
 * initialize sets that directory. startSpan, stopCurrentSpan and shutdown rebuild it from the
 * factory after setting or clearing the span id. store passes each record through the throttler,
 * and the throttle callback later writes the record into the span whose id matches its session id.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.AllSpansSelector
import com.instabug.library.internal.filestore.ClosedSpansSelector
import com.instabug.library.internal.filestore.CreateNewFile
import com.instabug.library.internal.filestore.CurrentSpanSelector
import com.instabug.library.internal.filestore.DataAggregator
import com.instabug.library.internal.filestore.DeleteOperation
import com.instabug.library.internal.filestore.MatchingIDSpanSelector
import com.instabug.library.internal.filestore.OperationScopeBuilder
import com.instabug.library.internal.filestore.OperationSelector
import com.instabug.library.internal.filestore.ReadJSONFromFile
import com.instabug.library.internal.filestore.WriteDataToFile
import com.instabug.library.util.ThrottleCallback
import com.instabug.library.util.Throttler
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future

internal class MonitoringDataStore(
    private val executor: OrderedExecutorService,
    private val throttler: Throttler,
    opsDirectoryFactory: MonitoringDirectory.MonitoringDirectoryFactory
) : DataStore {

    private val directoryFactory: MonitoringDirectory.MonitoringDirectoryFactory = opsDirectoryFactory

    // Writes the throttled data into the span matching its session id
    private val flushCallback: ThrottleCallback<SrAnalytics> = ThrottleCallback {
        // The write goes back onto the same ordered executor, so it stays in sequence with span
        // changes and deletes no matter which thread the throttler fires on.
        executor.execute("sr-monitoring-store-exec") {
            logDebug("[Monitoring] Flushing monitoring data to data store", "IBG-SR")
            OperationScopeBuilder(
                WriteDataToFile(MonitoringFileSelector(), it)
            ).onSpan(MatchingIDSpanSelector(it.sessionId)).execute(currentDirectory)
        }
    }
    /**
     * Null until initialize or a span change sets it; it is read and written only inside executor
     * tasks.
     */
    private var currentDirectory: MonitoringDirectory? = null

    /**
     * Returns a Future, so callers can wait until the directory is in place before relying on it.
     */
    override fun initialize(operationsDirectory: MonitoringDirectory): Future<*> =
        executor.submit("sr-monitoring-store-exec") {
            logDebug("[Monitoring] Initializing data store", "IBG-SR")
            currentDirectory = operationsDirectory
            true
        }

    /**
     * Deletes every span, the current one included, but leaves currentDirectory unchanged.
     */
    override fun cleanse(): Future<*> = executor.submit("sr-monitoring-store-exec") {
        logDebug("[Monitoring] Cleansing data store", "IBG-SR")
        OperationScopeBuilder(
            DeleteOperation()
        )
            .onMultiSpans(AllSpansSelector()).execute(currentDirectory)
        true
    }

    /**
     * Deletes only closed spans and then clears the span id, so later operations target a
     * directory with no current span.
     */
    override fun shutdown(): Future<*> = executor.submit("sr-monitoring-store-exec") {
        logDebug("[Monitoring] Shutting down data store", "IBG-SR")
        OperationScopeBuilder(
            DeleteOperation()
        ).onMultiSpans(ClosedSpansSelector()).execute(currentDirectory)
        directoryFactory.setCurrentSpanId(null)
        // The directory has to be rebuilt after the span id is cleared; otherwise currentDirectory
        // would still point at the old span.
        currentDirectory = directoryFactory()
        true
    }

    /**
     * Switches the current span before creating its monitoring file, so CurrentSpanSelector
     * resolves to the new span.
     */
    override fun startSpan(spanId: String) {
        executor.execute("sr-monitoring-store-exec") {
            logDebug("[Monitoring] Data store is starting a new span $spanId.", "IBG-SR")
            directoryFactory.setCurrentSpanId(spanId)
            currentDirectory = directoryFactory()
            OperationScopeBuilder(
                CreateNewFile(
                    MonitoringFileSelector()
                )
            ).onSpan(CurrentSpanSelector()).execute(currentDirectory)
        }
    }

    override fun stopCurrentSpan() {
        executor.execute("sr-monitoring-store-exec") {
            logDebug("[Monitoring] Data store's running span is being ended.", "IBG-SR")
            directoryFactory.setCurrentSpanId(null)
            currentDirectory = directoryFactory()
        }
    }

    /**
     * Submits a flush call that goes through the throttler
     *
     * @param log The [SrAnalytics] data we hope to flush to storage
     */
    override fun store(log: SrAnalytics) {
        executor.execute("sr-monitoring-store-exec") {
            // The throttler gets 3000 as its interval, so frequent store calls are collapsed
            // before the callback writes to disk.
            throttler.throttle(flushCallback, log, 3000)
        }
    }

    override fun delete(spansSelector: OperationSelector) {
        executor.execute("sr-monitoring-store-exec") {
            logDebug("[Monitoring] Deleting multi spans data from data store", "IBG-SR")
            OperationScopeBuilder(
                DeleteOperation()
            ).onMultiSpans(spansSelector).execute(currentDirectory)
        }
    }

    /**
     * Reads the monitoring file of each selected span through the aggregator, and yields an empty
     * list when execute returns null.
     */
    override fun retrieve(
        aggregator: DataAggregator<SrAnalytics>,
        spansSelector: OperationSelector
    ): Future<List<SrAnalytics?>> = executor.submit("sr-monitoring-store-exec") {
        logDebug("[Monitoring] Retrieving multi spans data from data store", "IBG-SR")
        OperationScopeBuilder(
            ReadJSONFromFile(MonitoringFileSelector(), aggregator)
        )
            .onMultiSpans(spansSelector).execute(currentDirectory)
            ?: listOf()
    }
}
