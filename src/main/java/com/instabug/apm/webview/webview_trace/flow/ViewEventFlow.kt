package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.FlaggedEvent
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

/**
 * State machine driven by event types: a type 0 event starts the flow and, once
 * started, completes it; a type 4 event makes the next type 0 event wait for a
 * type 5 event carrying an unlocked flag instead. Other events restart the flow
 * unless it is inside that waiting sequence.
 */
internal class ViewEventFlow : TraceFlow {

    private var lastEvent: TraceEvent? = null
    private var state: Byte = NOT_STARTED

    override val isComplete: Boolean
        get() = state == STARTED_AND_FINISHED
    override val completedEvent: TraceEvent?
        get() = lastEvent?.takeIf { isComplete }
    override fun handleEvent(event: TraceEvent): Boolean = when (event.type) {
        0 -> {
            // Only the very first type 0 event starts the flow; before that, any type 0 event just
            // moves to started.
            if (state == NOT_STARTED) {
                resetFlow()
                true
            } else {
                // A type 0 event after a type 4 event only moves to waiting for a type 5;
                // otherwise it completes the flow and keeps the event flagged.
                state = if (state == TWO_STARTED) AWAITING_END else STARTED_AND_FINISHED
                lastEvent = event.copyWithFlag(true)
                // False tells the caller this event closed the flow.
                false
            }
        }

        5 -> handleEnd(event)
        // Despite the name, this does not complete the flow; it enters the waiting sequence.
        4 -> completeFlow()
        else -> resetIfIdle()
    }

    /**
     * A type 5 event completes the flow only while waiting and only when it is a flagged event
     * that is not locked; any other type 5 event restarts the flow.
     */
    private fun handleEnd(event: TraceEvent): Boolean = if (state == AWAITING_END && isUnfinishedEvent(event)) {
        state = STARTED_AND_FINISHED
        false
    } else {
        resetFlow()
    }

    private fun isUnfinishedEvent(event: TraceEvent): Boolean = event is FlaggedEvent && !event.locked

    private fun resetFlow(): Boolean {
        state = STARTED
        lastEvent = null
        return true
    }

    private fun completeFlow(): Boolean {
        state = TWO_STARTED
        lastEvent = null
        return true
    }

    private fun resetIfIdle(): Boolean {
        // Both waiting states survive unrelated events, so a type 0 or type 5 event can still
        // finish the sequence.
        if (state != TWO_STARTED && state != AWAITING_END) {
            // Unrelated events restart the flow unless it is waiting after a type 4 event.
            resetFlow()
        }
        return true
    }

    companion object {
        private const val NOT_STARTED: Byte = 0
        private const val STARTED: Byte = 1
        private const val TWO_STARTED: Byte = 2
        private const val AWAITING_END: Byte = 3
        private const val STARTED_AND_FINISHED: Byte = 4
    }
}
