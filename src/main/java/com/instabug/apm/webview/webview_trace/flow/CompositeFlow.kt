/*
 * Feeds each event to its flows in list order, stopping at the first refusal, and is complete once
 * any flow is.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

internal class CompositeFlow(
    private val flows: List<TraceFlow>
) : TraceFlow {

    override val isComplete: Boolean
        get() = flows.any(TraceFlow::isComplete)

    override val completedEvent: TraceEvent?
        get() = flows.firstOrNull { it.completedEvent != null }?.completedEvent

    /**
     * Later flows miss a refused event; an empty list yields true.
     */
    override fun handleEvent(event: TraceEvent): Boolean {
        var canHandle = true
        for (index in flows.indices) {
            canHandle = flows[index].handleEvent(event)
            if (!canHandle) break
        }
        return canHandle
    }
}
