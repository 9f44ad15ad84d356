/*
 * Records a named number as a non-sticky type-10 trace event, storing the name argument as label;
 * the copy constructor carries label and value over unchanged while the base constructor sets
 * capturing and depth.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class LabelledValueEvent : TraceEvent {
    val label: String
    val value: Double

    constructor(
        name: String,
        value: Double,
        timeCapture: EventTimeMetricCapture = EventTimeMetricCapture(),
        depth: Int = 0
    ) : super(10, timeCapture, sticky = false, depth = depth) {
        this.label = name
        this.value = value
    }

    constructor(from: LabelledValueEvent, capturing: Boolean?) : super(from, capturing) {
        this.label = from.label
        this.value = from.value
    }

    override fun copyWithFlag(capturing: Boolean?): LabelledValueEvent =
        LabelledValueEvent(this, capturing)
}
