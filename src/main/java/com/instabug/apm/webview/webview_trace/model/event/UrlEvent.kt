/*
 * Type-0 trace event for a possibly null URL with its own timestamp; unlike the click, navigation
 * and touch events it is active, and it starts with capturing off unless the caller passes true.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class UrlEvent : TraceEvent, Timestamped {
    override val timestamp: Long
    val url: String?
    override val active = true

    constructor(
        timestamp: Long,
        url: String?,
        timeCapture: EventTimeMetricCapture,
        capturing: Boolean = false,
        depth: Int = 0
    ) : super(0, timeCapture, capturing, depth = depth) {
        this.timestamp = timestamp
        this.url = url
    }

    constructor(from: UrlEvent, capturing: Boolean?) : super(from, capturing) {
        this.timestamp = from.timestamp
        this.url = from.url
    }

    override fun copyWithFlag(capturing: Boolean?): UrlEvent =
        UrlEvent(this, capturing)
}
