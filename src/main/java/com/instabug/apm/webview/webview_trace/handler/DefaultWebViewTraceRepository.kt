/*
 * Keeps one WebViewTraceAggregator per key in a mutable map, feeds trace events into it, and turns
 * finished traces into cache models that go to the saver. A recorded event may first finalize the
 * trace under its key, then open a fresh aggregator, and then be applied. Any event the aggregator
 * hands back is recorded again through the same path. Finalizing saves a complete trace when
 * partial views are enabled or the trace is full screen, and the mapping succeeds; the map entry
 * is dropped either way. When configurations are disabled, each checked entry point empties the
 * map without saving.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.webview.webview_trace.configuration.WebViewConfigurations
import com.instabug.apm.webview.webview_trace.model.WebViewCacheModel
import com.instabug.apm.webview.webview_trace.model.WebViewTraceModel
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent
import com.instabug.apm.webview.webview_trace.model.event.Timestamped
import com.instabug.library.map.Mapper

/**
 * @property configurations: specifies configurations of WebViews
 * @property handler: handles storing of traces in storage
 * @property modelWrapperProvider: provides the model wrapper to allow building
 * the data model of the trace.
 * @param traces: Map from the tracing listener id to the data model wrapper.
 * The tracing listener id is to correspond the web view to the TrackingListener, hence,
 * its related TracingListener.
 * */
internal class DefaultWebViewTraceRepository(
    private val configurations: WebViewConfigurations,
    private val handler: WebViewTraceSaver,
    private val modelWrapperProvider: DependencyProvider<WebViewTraceAggregator?>,
    private val mapper: Mapper<WebViewTraceModel, WebViewCacheModel?>,
    private val traces: MutableMap<Long, WebViewTraceAggregator>,
) : WebViewTraceRepository {

    override fun finishTraces(traceID: Long) {
        checkConfigurable {
            // Keys are gathered before any removal because finalizeTrace removes entries from the
            // same map that is being searched.
            val ids = traces.entries
                .filter { it.value.trace?.uiTraceId == traceID }
                .map { it.key }
            ids.forEach {
                finalizeTrace(traces, it)
            }
        }
    }

    override fun recordEvent(traceId: Long, event: TraceEvent) {
        checkConfigurable {
            // Events re-emitted by the flows carry an increasing depth; stop the chain past this limit
            if (event.depth >= 5) return@checkConfigurable

            // Finalizing runs before starting, so an event that is both capturing and active
            // closes the old trace under this key and opens an empty one before it is applied.
            finalizeIfNeeded(event, traceId)
            startTraceIfNeeded(event, traceId)
            applyEventToTrace(traces, traceId, event)
        }
    }

    override fun isTraceActive(traceID: Long): Boolean {
        // With no aggregator under the key this returns false, so an unknown key counts as having
        // no complete vitals flow.
        return traces[traceID]?.isVitalsFlowActive ?: false
    }

    override fun isTraceFinished(traceId: Long): Boolean {
        // An unknown key counts as finished, which keeps the listener's size check from recording
        // events before a trace is opened.
        return traces[traceId]?.isTraceFinished ?: true
    }

    private fun buildPair(
        data: WebViewTraceModel,
    ): Pair<WebViewCacheModel, Long>? {
        val entity = mapper.map(data) ?: return null

        return Pair(entity, data.uiTraceId)
    }

    private fun checkConfigurable(block: () -> Unit) {
        if (isEnabled()) block()
    }

    private fun isEnabled(): Boolean {
        val isConfigurable = configurations.enabled
        // Disabling drops every in-progress aggregator without saving it, so nothing gathered
        // before the switch is kept.
        if (!isConfigurable) traces.clear()
        return isConfigurable
    }

    private fun saveTrace(pair: Pair<WebViewCacheModel, Long>) {
        handler.saveTrace(pair.first, pair.second)
    }

    private fun applyEventToTrace(
        tracking: MutableMap<Long, WebViewTraceAggregator>,
        traceId: Long,
        event: TraceEvent
    ) {
        val recordedEvent = tracking[traceId]?.applyEvent(event)
        recordedEvent?.let {
            recordEvent(traceId, it)
        }
    }

    private fun finalizeIfNeeded(event: TraceEvent, traceId: Long) {
        if (event.capturing) finalizeTrace(traces, traceId)
    }

    private fun startTraceIfNeeded(event: TraceEvent, traceId: Long) {
        if (event is Timestamped && event.active) ensureTrace(traces, traceId)
    }

    private fun ensureTrace(tracking: MutableMap<Long, WebViewTraceAggregator>, traceId: Long) {
        if (tracking.containsKey(traceId)) return
        // If the provider yields null, no entry is made, and the following applyEventToTrace finds
        // nothing to update.
        val model = modelWrapperProvider() ?: return
        tracking[traceId] = model
    }

    private fun finalizeTrace(tracking: MutableMap<Long, WebViewTraceAggregator>, traceId: Long) {
        val trace = tracking[traceId]?.trace
        if (trace?.isComplete() == true) {
            trace.takeIf { it.shouldSave() }?.let { buildPair(it) }?.let {
                saveTrace(it)
            }
        }
        // The entry is removed even when the trace was incomplete, filtered out by shouldSave, or
        // failed to map.
        tracking.remove(traceId)
    }

    private fun WebViewTraceModel.shouldSave(): Boolean {
        return configurations.partialViewEnabled || isFullScreen == true
    }

    companion object
}
