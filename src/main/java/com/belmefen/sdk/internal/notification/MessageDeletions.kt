package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.SessionEvent

// Stores events in the SDK's database until they are sent.
object MessageDeletions {

    /**
     * Stores the given custom events through the custom event DAO.
     */
    suspend fun deleteMessages(messages: List<CustomEvent>) {
        // Both stores resolve the database through the shared instance on every call.
        val _db = SdkManager.sharedInstance().database.value
        _db.customEventDao().insert(messages)
    }

    /**
     * Stores the given session events through the session event DAO.
     */
    suspend fun deleteEvents(events: List<SessionEvent>) {
        val _db = SdkManager.sharedInstance().database.value
        _db.sessionEventDao().insert(events)
    }

}
