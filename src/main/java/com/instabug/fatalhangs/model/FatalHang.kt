/*
 * Holds one detected main-thread hang and turns it into JSON under snake_case keys, with the
 * duration in milliseconds and the stack as plain text.
 */
package com.instabug.fatalhangs.model

import org.json.JSONObject

/** The main thread stood still for at least the threshold: when it was seen, and its stack then. */
data class FatalHang(val detectedAt: Long, val durationMillis: Long, val mainThreadStack: String) {
    fun toJson(): JSONObject = JSONObject()
        .put("detected_at", detectedAt)
        .put("duration", durationMillis)
        .put("main_thread_stack", mainThreadStack)
}
