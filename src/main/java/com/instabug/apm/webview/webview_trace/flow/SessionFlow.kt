package com.instabug.apm.webview.webview_trace.flow

import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

/**
 * Completes when a type 7 event follows a type 6 event. Types 0 to 3 reset the
 * flow, and any other event resets it unless it is waiting after a type 6 event.
 */
internal class SessionFlow : TraceFlow {

    private var state: Byte = NOT_STARTED

    override val isComplete: Boolean
        get() = state == SESSION_COMPLETED
    override val completedEvent: TraceEvent?
        get() = null
    /**
     * Every branch returns true, so this flow never stops the events passed to later flows.
     */
    override fun handleEvent(event: TraceEvent): Boolean = when (event.type) {
        0, 1, 2, 3 -> {
            state = NOT_STARTED
            true
        }

        // A type 7 event completes only after a type 6 event; because nothing resets the completed
        // state except types 0 to 3 or another type, a second type 7 event keeps it completed.
        7 -> {
            if (state != NOT_STARTED) {
                state = SESSION_COMPLETED
            }
            true
        }

        6 -> {
            state = STARTED
            true
        }

        else -> {
            // While waiting after a type 6 event, other types are ignored; in any other state,
            // including completed, they reset it.
            if (state != STARTED) {
                state = NOT_STARTED
            }
            true
        }
    }

    companion object {
        private const val NOT_STARTED: Byte = 0
        private const val STARTED: Byte = 1
        private const val SESSION_COMPLETED: Byte = 2
    }
}
