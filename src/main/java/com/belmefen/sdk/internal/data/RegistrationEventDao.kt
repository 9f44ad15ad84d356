/*
 * Runs every query on database.io: it reads the registration_events rows oldest date first through
 * registrationEventOf, deletes all rows, and passes a list to the insert adapter, which is also
 * what deleteRegistrationEvents does with its argument.
 */
package com.belmefen.sdk.internal.data

import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.database.SdkDatabase
import com.belmefen.sdk.internal.events.RegistrationEvent

/** The registration_events table: user-id changes waiting to be sent. */
class RegistrationEventDao(@JvmField val database: RoomDatabase) {
    /**
     * The cast throws ClassCastException at construction unless the database is an SdkDatabase.
     */
    private val insertAdapter = RegistrationEventInsertAdapter(this, database as SdkDatabase)

    suspend fun registrationEvents(): List<RegistrationEvent> =
        database.io { database.rows("SELECT * FROM registration_events ORDER BY date ASC", ::registrationEventOf) }

    suspend fun clearRegistrationEvents() = database.io { database.write("DELETE FROM registration_events") }

    /** Stores the events (back) in the cache. */
    suspend fun deleteRegistrationEvents(events: List<RegistrationEvent>) = database.io { insertAdapter.insert(events) }
}
