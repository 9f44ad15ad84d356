/*
 * Holds one boolean flag in a non-sticky type-11 trace event whose time capture defaults to a new
 * EventTimeMetricCapture; copies made through copyWithFlag keep the flag and sit one level deeper.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class FlagEvent : TraceEvent {
    val flag: Boolean

    constructor(
        flag: Boolean,
        timeCapture: EventTimeMetricCapture = EventTimeMetricCapture(),
        depth: Int = 0
    ) : super(11, timeCapture, sticky = false, depth = depth) {
        this.flag = flag
    }

    constructor(from: FlagEvent, capturing: Boolean?) : super(from, capturing) {
        this.flag = from.flag
    }

    override fun copyWithFlag(capturing: Boolean?): FlagEvent =
        FlagEvent(this, capturing)
}
