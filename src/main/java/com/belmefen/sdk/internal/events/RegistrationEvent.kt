/*
 * Records when a registration happened, with an optional user id, and writes both to JSON with a
 * UTC timestamp.
 */
package com.belmefen.sdk.internal.events

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

data class RegistrationEvent(
    val id: UUID,
    val date: Date,
    val user_id: String?
) {
    companion object {
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            // UTC formats with a +0000 offset, which is swapped for Z so the string ends in Z.
            put("date", DATE_FORMAT.format(date).replace("+0000", "Z"))
            // Passing a null value to org.json's put removes the key, so a null user_id leaves it
            // out.
            put("user_id", user_id)
        }
    }
}
