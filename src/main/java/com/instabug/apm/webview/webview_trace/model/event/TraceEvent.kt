/*
 * Base model for WebView trace events: a numeric type, a time capture, capture and sticky flags,
 * and a depth counting how many copies deep an event is.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal open class TraceEvent(
    val type: Int,
    val timeCapture: EventTimeMetricCapture,
    open val capturing: Boolean = false,
    val sticky: Boolean = true,
    val depth: Int = 0
) {
    /**
     * A null capturing keeps the source's flag; the copy shares the same timeCapture reference,
     * and depth grows by one, so depth 0 copied twice gives 2.
     */
    constructor(from: TraceEvent, capturing: Boolean?) : this(
        type = from.type,
        timeCapture = from.timeCapture,
        capturing = capturing ?: from.capturing,
        sticky = from.sticky,
        depth = from.depth + 1
    )

    open fun copyWithFlag(capturing: Boolean?): TraceEvent =
        TraceEvent(this, capturing)
}
