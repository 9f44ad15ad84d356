/*
 * Models a navigation as a type-1 trace event that starts with capturing on, keeps its own
 * timestamp and is never active; copies keep the timestamp and sit one level deeper.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class NavigationEvent : TraceEvent, Timestamped {
    override val timestamp: Long
    override val active = false

    constructor(timestamp: Long, timeCapture: EventTimeMetricCapture, depth: Int = 0) : super(
      1,
      timeCapture,
      capturing = true,
      depth = depth
    ) {
        this.timestamp = timestamp
    }

    constructor(from: NavigationEvent, capturing: Boolean?) : super(from, capturing) {
        this.timestamp = from.timestamp
    }

    override fun copyWithFlag(capturing: Boolean?): NavigationEvent =
        NavigationEvent(this, capturing)
}
