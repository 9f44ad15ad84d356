/*
 * Type-5 trace event carrying forced and locked flags, sticky by the base default; copies made
 * through copyWithFlag keep both flags.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class FlaggedEvent : TraceEvent {
    private val forced: Boolean
    val locked: Boolean

    constructor(
        forced: Boolean,
        locked: Boolean,
        timeCapture: EventTimeMetricCapture,
        depth: Int = 0,
    ) : super(5, timeCapture, depth = depth) {
        this.forced = forced
        this.locked = locked
    }

    /**
     * Stays capturing while forced is set, so copyWithFlag(false) cannot switch a forced event off
     * even though the stored base flag changes.
     */
    override val capturing: Boolean
        get() = super.capturing || forced

    constructor(from: FlaggedEvent, capturing: Boolean?) : super(from, capturing) {
        this.forced = from.forced
        this.locked = from.locked
    }

    override fun copyWithFlag(capturing: Boolean?): FlaggedEvent =
        FlaggedEvent(this, capturing)
}
