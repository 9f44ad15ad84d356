/*
 * Holds a report's state: early items, the report time and JSON or comma-separated texts that
 * callers set directly, plus console logs that appendConsoleLogs grows and clearConsoleLogs
 * empties.
 */
package com.instabug.library.model

import org.json.JSONObject

/** The app and device state that goes with a report. */
open class State(
    /** The items known early, before the SDK is built: enough to describe an early crash. */
    val earlyStateItems: List<StateItem> = emptyList(),
    var reportedAt: Long = 0,
    /** The user attributes, as JSON text. */
    var userAttributes: String? = null,
) {
    /** The report's tags, comma separated. */
    var tags: String? = null
    var userData: String? = null
    /** The network logs, the SDK's own logs and the user's events, each as JSON array text. */
    var networkLogs: String? = null
    var instabugLog: String? = null
    var userEvents: String? = null
    /** The user's steps, as JSON array text. */
    var userSteps: String? = null
    val consoleLogs: MutableList<JSONObject> = mutableListOf()

    fun appendConsoleLogs(logs: List<JSONObject>) {
        // Adds all the given logs after the existing ones, in order, and keeps duplicates.
        consoleLogs += logs
    }

    fun clearConsoleLogs() = consoleLogs.clear()

    fun clearUserSteps() {
        // Sets the text of an empty JSON array rather than null.
        userSteps = "[]"
    }

    class StateItem(val key: String?, val value: Any?)
}
