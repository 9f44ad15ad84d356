/*
 * Measures the gap between each sticky event and the one before it, ignoring non-sticky events,
 * and refuses the event whose gap is too long.
 */
package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.configuration.WebViewConfigurations
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

/**
 * Completes when two consecutive sticky events are further apart than the
 * configured threshold.
 */
internal class ThresholdFlow(
    private val configurations: WebViewConfigurations
) : TraceFlow {

    private var lastEvent: TraceEvent? = null
    private var thresholdExceeded: Boolean = false

    override val isComplete: Boolean
        get() = thresholdExceeded
    /**
     * Reports the event that broke the threshold, copied with its flag set to true.
     */
    override val completedEvent: TraceEvent?
        get() = if (thresholdExceeded) lastEvent?.copyWithFlag(true) else null

    override fun handleEvent(event: TraceEvent): Boolean {
        var canHandle = true
        val stickyEvent = event.takeIf(TraceEvent::sticky)

        stickyEvent?.let {
            lastEvent?.let { last ->
                val delay = event.timeCapture.getDurationMillisStartingFrom(last.timeCapture)
                lastEvent = event
                // Recomputed for each pair, so a later short gap clears it; a gap equal to the
                // limit passes.
                thresholdExceeded = delay > configurations.maxCallbackThresholdMs
                canHandle = !thresholdExceeded
            } ?: run { lastEvent = event }
        }

        return canHandle
    }
}
