/*
 * Holds a named custom event stamped in epoch seconds and turns it into JSON. The id is never
 * written, and source and vars are added only when they are present.
 */
package com.belmefen.sdk.internal.events

import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.tasks.decodeBase64Json
import org.json.JSONObject
import java.util.Date
import java.util.UUID

data class CustomEvent(
    val id: UUID,
    val date: Long,
    val name: String,
    val source: EventSource?,
    val vars: String?
) {
    constructor(name: String, source: EventSource? = null, vars: String? = null) : this(UUID.randomUUID(), Date(System.currentTimeMillis()).time / 1000, name, source, vars)

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("date", date)
        json.put("name", name)
        source?.value?.let { json.put("source", it) }
        // vars is read as Base64-encoded JSON. If decoding yields null, the "vars" key is left
        // out.
        vars?.let { v ->
            v.decodeBase64Json()?.let { json.put("vars", it) }
        }
        return json
    }
}
