package com.instabug.library.model

/** The app and device state that goes with a report. */
open class State(
    /** The items known early, before the SDK is built: enough to describe an early crash. */
    val earlyStateItems: List<StateItem> = emptyList(),
    var reportedAt: Long = 0,
    /** The user attributes, as JSON text. */
    var userAttributes: String? = null,
) {
    class StateItem(val key: String?, val value: Any?)
}
