/*
 * Keeps SDK health metrics in the preferences store and builds a report from them on request. Each
 * setter override reads a stored value, updates it and writes it back. Sample sizes fold into a
 * count, sum and maximum, and outcomes into success and failure counters. Persistent events join a
 * comma-separated list. Other events go to the current Sink, or wait in a small in-memory buffer
 * while none is set. setCompletionListener rebuilds the whole report from the stored values each
 * time the observers' enabled listener fires.
 */
package co.ixleza.sdk.postman.metricService

import co.ixleza.sdk.DeliveryResult
import co.ixleza.sdk.DeviceMetricsReport
import co.ixleza.sdk.LatencyStats
import co.ixleza.sdk.MetricsReport
import co.ixleza.sdk.OptOutState
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.SettingsUpdater
import co.ixleza.sdk.Sink
import co.ixleza.sdk.UserMetricsReport
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.postman.info.PostmanInfo

import com.belmefen.sdk.MessageErrorFormatter

import kotlin.math.max

class MetricReporter(private val locator: DiContainer) : SettingsUpdater {
    /**
     * Oldest first; the buffer is flushed to the Sink by the first non-persistent event that
     * arrives after a Sink is set.
     */
    private val pending = arrayListOf<ProcessEvent>()
    private var listener: Sink? = null

    private val isEnabled: Boolean get() = if (locator.eventSink().hasPendingEvents()) true else false
    private val infoValue: String get() {
        val value = (locator.postmanInfo(locator.config().retryCount) as PostmanInfo).osVersion ?: "undefined"
        return "$value"
    }
    val timestamp: Long get() = locator.preferences().networkState
    val storedKeys: ArrayList<String> get() = locator.preferences().sdkErrors
        .let { if (it.isNullOrEmpty()) arrayListOf() else it.split(",").map { it.trimStart() }.toCollection(ArrayList()) }
    val intensityStats: LatencyStats get() = locator.preferences().intensity
        .let { LatencyStats((if (it?.count == 0) 0 else it?.sum?.div(it.count)) ?: 0, it?.max ?: 0) }
    val counts: DeliveryResult get() = locator.preferences().postResult
        .let { if (it.isNullOrEmpty()) DeliveryResult(0,0) else it.split(",").map { it.trim().toInt() }
        .let { DeliveryResult(it[0], it[1]) } }


    override fun setSampleSize(sampleSize: Int) {
        val data = locator.preferences().intensity
        // For example, count 2, sum 10 and max 7 with a sample of 4 become count 3, sum 14 and max
        // 7.
        data.count++
        data.max = max(data.max, sampleSize)
        data.sum += sampleSize
        locator.preferences().setIntensity(data)
    }

    override fun setTimeout(timeout: Long) {
        // Adds to the stored value instead of replacing it.
        locator.preferences().setNetworkState(timeout + timestamp)
    }

    override fun setEnabled(enabled: Boolean) {
        val data = counts
        if (enabled) { data.success++ } else { data.failed++ }
        val updatedData = arrayListOf(data.success, data.failed)
        locator.preferences().setPostResult(updatedData.joinToString())
    }

    override fun setMessageHandler(listener: Sink?) { this.listener = listener }

    override fun setCurrentEvent(current: ProcessEvent) {
        if (current.isPersistent) {
            val storedKeys = storedKeys
            if (storedKeys.isEmpty()) {
                locator.preferences().setSdkErrors(MessageErrorFormatter.describe(current))
            } else {
                storedKeys.add(MessageErrorFormatter.describe(current))
                locator.preferences().setSdkErrors(storedKeys.joinToString())
            }
        } else {
            // Without a handler, keep at most the ten latest events until one is set
            listener.also {
                if (it == null) {
                    if (pending.size > 9) {
                        pending.removeAt(0)
                    }
                    pending.add(current)
                } else {
                    (listOf(current) + pending).apply { pending.clear() }
                        .forEach(it::onError)
                }
            }
        }
    }

    override fun setCompletionListener(callback: (MetricsReport) -> Unit) {
        locator.observers().setEnabledListener {
            val data = locator.preferences()
            val optOut = OptOutState(data.isAdvertiseObserveEnabled, data.isLocationEnabled, data.isInfoEnabled)
            val userOverview = UserMetricsReport(intensityStats, counts, storedKeys)
            // it is the value the enabled listener was called with.
            val osOverview = DeviceMetricsReport(timestamp, it, isEnabled, infoValue)
            callback(MetricsReport(optOut, userOverview, osOverview))
        }
    }
}
