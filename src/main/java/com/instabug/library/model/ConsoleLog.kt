/*
 * Immutable log entry that serializes to JSON under the "message" and "date" keys.
 */
package com.instabug.library.model

import org.json.JSONObject

/** A console log line that goes with a report, and when it was logged (millis). */
class ConsoleLog(val message: String, val date: Long) {
    fun toJson(): JSONObject = JSONObject().put("message", message).put("date", date)
}
