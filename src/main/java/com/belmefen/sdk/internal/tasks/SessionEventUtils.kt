package com.belmefen.sdk.internal.tasks

import android.util.Base64
import com.belmefen.sdk.internal.data.SessionEventDao
import com.belmefen.sdk.internal.events.SessionEvent
import com.belmefen.sdk.internal.notification.BuildUtils
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * Returns null for any failure, such as invalid Base64 or decoded text that is not a JSON object,
 * instead of throwing.
 */
fun String.decodeBase64Json(): JSONObject? {
    return try {
        val decodedBytes = Base64.decode(this, Base64.DEFAULT)
        val jsonString = String(decodedBytes, Charsets.UTF_8)
        JSONObject(jsonString)
    } catch (e: Exception) {
        if (BuildUtils.DEBUG) android.util.Log.e("Larkspur", "Failed to convert string: $this  from base64 to JSONObject. Error: $e")
        null
    }
}

// Loads all session events from local cache and returns the session events as a new list.
// Calling this will remove the session events from cache.
suspend fun loadSessionEvents(sessionDao: SessionEventDao): List<SessionEvent> {
    val sessionEvents = sessionDao.sessionEvents()
    // The clear comes after the read so the returned list holds what was cached. Callers wrap both
    // in one transaction so no event is cleared unread.
    sessionDao.clearSessionEvents()
    return sessionEvents
}
