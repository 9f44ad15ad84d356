/*
 * Each implementation is fed a trace's events and may veto one. It also exposes whether its rule
 * is met and which event met it.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

/** One rule of a WebView trace: it follows the events and tells when the trace is complete. */
internal interface TraceFlow {
    val isComplete: Boolean
    val completedEvent: TraceEvent?

    /** False when the event must not be applied to the trace. */
    fun handleEvent(event: TraceEvent): Boolean
}
