/*
 * Builds a WebViewTraceModel from events that the TraceFlow accepts, creating the model from the
 * first accepted Timestamped event and filling in URL, vitals, full-screen flag and last event
 * time. After each event it returns the flow's completedEvent, whether or not the event was
 * accepted, and the repository records that returned event again.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.apm.webview.webview_trace.flow.TraceFlow
import com.instabug.apm.webview.webview_trace.model.WebViewTraceModel
import com.instabug.apm.webview.webview_trace.model.event.FlagEvent
import com.instabug.apm.webview.webview_trace.model.event.LabelledValueEvent
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent
import com.instabug.apm.webview.webview_trace.model.event.Timestamped
import com.instabug.apm.webview.webview_trace.model.event.UrlEvent

internal class WebViewTraceAggregator(private val flows: TraceFlow, private val vitalsFlow: TraceFlow) {
    var trace: WebViewTraceModel? = null
        private set

    val isTraceFinished: Boolean
        get() = trace?.hasFullScreen() == true

    val isVitalsFlowActive: Boolean
        get() = vitalsFlow.isComplete

    fun applyEvent(event: TraceEvent): TraceEvent? {
        if (flows.handleEvent(event)) {
            if (trace == null && event is Timestamped) {
                // Accepted events that arrive before any Timestamped one change nothing, because
                // there is no model yet to apply them to.
                trace = WebViewTraceModel(uiTraceId = event.timestamp, firstEventTimeCapture = event.timeCapture)
            }
            trace?.let {
                applyToTrace(it, event)
            }
        }
        return flows.completedEvent
    }

    private fun applyToTrace(trace: WebViewTraceModel, event: TraceEvent) {
        when {
            // The first URL wins; later URL events do not overwrite it.
            event is UrlEvent -> if (trace.url == null) {
                trace.url = event.url
            }
            event is LabelledValueEvent -> {
                // Vitals are keyed by label, so a second value for the same label replaces the
                // first.
                val vitals = trace.vitals ?: HashMap<String, Double>().also { trace.vitals = it }
                vitals[event.label] = event.value
            }
            // Once the trace reports full screen the flag is frozen, so a later event with a false
            // flag cannot undo it.
            event is FlagEvent -> if (!trace.hasFullScreen()) {
                trace.isFullScreen = event.flag
            }
        }
        if (event.sticky) {
            trace.lastEventTimeCapture = event.timeCapture
        }
    }
}
