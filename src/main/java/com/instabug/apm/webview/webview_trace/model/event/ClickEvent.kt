/*
 * Models a click as a type-2 trace event that starts with capturing on, keeps its own timestamp
 * and is never active.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class ClickEvent : TraceEvent, Timestamped {
    override val timestamp: Long
    override val active: Boolean = false

    constructor(timestamp: Long, timeCapture: EventTimeMetricCapture, depth: Int = 0) : super(
      2,
      timeCapture,
      capturing = true,
      depth = depth
    ) {
        this.timestamp = timestamp
    }

    /**
     * Copies keep the timestamp; the base constructor applies the new capture flag and raises
     * depth by one.
     */
    constructor(from: ClickEvent, capturing: Boolean?) : super(from, capturing) {
        this.timestamp = from.timestamp
    }

    override fun copyWithFlag(capturing: Boolean?): ClickEvent =
        ClickEvent(this, capturing)
}
