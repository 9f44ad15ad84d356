/*
 * Moves SessionEvent objects in and out of session_events on database.io: insert writes each event
 * as one row, sessionEvents rebuilds events from the rows oldest first, and clearSessionEvents
 * deletes every row.
 */
package com.belmefen.sdk.internal.data

import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.events.ImpressionDefinition
import com.belmefen.sdk.internal.events.SessionEvent

/** The session_events table. */
class SessionEventDao(@JvmField val database: RoomDatabase) {
    suspend fun sessionEvents(): List<SessionEvent> = database.io {
        database.rows("SELECT * FROM session_events ORDER BY date ASC") { c ->
            val value = c.getColumnIndexOrThrow("value")
            // A missing column makes getColumnIndexOrThrow throw, and a code that names no
            // constant makes valueOf throw; a NULL value stays null rather than being read as a
            // number.
            SessionEvent(
                convertByteToUUID(c.getBlob(c.getColumnIndexOrThrow("id"))),
                c.getLong(c.getColumnIndexOrThrow("date")),
                ImpressionDefinition.valueOf(c.getString(c.getColumnIndexOrThrow("code"))),
                c.stringOrNull("session_hash"), c.stringOrNull("notification_id"), c.stringOrNull("notification_action"),
                c.stringOrNull("notification_category"), c.stringOrNull("notification_button"),
                c.stringOrNull("notification_link"), c.stringOrNull("message_id"),
                if (c.isNull(value)) null else c.getLong(value),
            )
        }
    }

    suspend fun clearSessionEvents() = database.io { database.write("DELETE FROM session_events") }

    suspend fun insert(events: List<SessionEvent>) = database.io {
        // Arguments bind to the eleven placeholders by position in column order, and the code is
        // stored by name, the form valueOf reads back; INSERT OR REPLACE overwrites a row whose
        // key already exists.
        for (e in events) database.write(
            "INSERT OR REPLACE INTO session_events VALUES (?,?,?,?,?,?,?,?,?,?,?)",
            convertUUIDToByte(e.id), e.date, e.code.name, e.session_hash, e.notification_id, e.notification_action,
            e.notification_category, e.notification_button, e.notification_link, e.message_id, e.value,
        )
    }
}
