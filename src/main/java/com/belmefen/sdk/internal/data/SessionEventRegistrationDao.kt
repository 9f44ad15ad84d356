/*
 * Writes each CustomEvent as one custom_events row on database.io.
 */
package com.belmefen.sdk.internal.data

import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.events.CustomEvent

/** The custom_events table. */
class SessionEventRegistrationDao(@JvmField val database: RoomDatabase) {
    suspend fun insert(events: List<CustomEvent>) = database.io {
        // Arguments bind by position in column order; a null source is stored as NULL, otherwise
        // its name, and a row with an existing key is replaced.
        for (e in events) database.write(
            "INSERT OR REPLACE INTO custom_events VALUES (?,?,?,?,?)",
            convertUUIDToByte(e.id), e.date, e.name, e.source?.name, e.vars,
        )
    }
}
