/*
 * Any session replay log exposes its time, type and JSON form through these three values.
 */
package com.instabug.library.sessionreplay.model

import org.json.JSONObject

/** A log of the session replay: when, of which type, and as JSON. */
internal interface SrLog {
    val timestamp: Long
    val logType: String
    val srJsonRep: JSONObject
}
