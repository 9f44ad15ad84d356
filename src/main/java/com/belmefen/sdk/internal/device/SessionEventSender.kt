/*
 * Drains cached session, custom and registration events and posts them to the API as JSON.
 * performRequest reads each kind inside its own database transaction. It sends session and custom
 * events together in one request, then loads and sends registration events in a second. Each send
 * builds its body with a companion builder, and on any failure it hands the same events to a
 * storage call and rethrows, so a failed first send stops the registration step from running.
 */
package com.belmefen.sdk.internal.device

import android.util.Log
import androidx.room.withTransaction
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.RegistrationEvent
import com.belmefen.sdk.internal.events.SessionEvent
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.notification.MessageDeletions
import com.belmefen.sdk.internal.data.DaoHelper.Companion.loadCustomEvents
import com.belmefen.sdk.internal.data.loadRegistrationEvents
import com.belmefen.sdk.internal.tasks.loadSessionEvents
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * storageManager is used only when the session request fails, receiving the session and custom
 * lists that were not sent.
 */
internal class SessionEventSender(val storageManager: MessageDeletions) : BaseRequest() {

    override suspend fun performRequest() {
        // Reuses the shared SdkManager, creating and storing one when none exists yet.
        val sdk: SdkManager = SdkManager.sharedInstance ?: SdkManager().also { SdkManager.sharedInstance = it }
        val sessionDao = sdk.database.value.sessionEventDao()
        // loadSessionEvents also clears the session events table, so the returned events live only
        // in memory until the send succeeds or the failure path runs.
        val sessionEvents = sdk.database.value.withTransaction {
            loadSessionEvents(sessionDao)
        }
        val customEventDao = sdk.database.value.customEventDao()
        val customEvents = sdk.database.value.withTransaction {
            loadCustomEvents(customEventDao)
        }
        sendSessionEvents(sessionEvents, customEvents)
        val registrationEventDao = sdk.database.value.registrationEventDao()
        val registrationEvents = sdk.database.value.withTransaction {
            loadRegistrationEvents(registrationEventDao)
        }
        sendRegistrationEvents(registrationEvents)
    }

    suspend fun sendSessionEvents(sessionEvents: List<SessionEvent>, customEvents: List<CustomEvent>) {
        // No request is made when both lists are empty; a single empty list is fine, because the
        // builder leaves out its key.
        if (sessionEvents.isEmpty() && customEvents.isEmpty()) return
        try {
            val json = buildSessionJson(sessionEvents, customEvents)
            Pack.apiClient().api.createSession(resolveDeviceId(), json)
            if (BuildUtils.DEBUG) Log.d("a0", "Session Events Sent: $json")
        } catch (err: Throwable) {
            if (BuildUtils.DEBUG) Log.e("a0", "Failed to send Events, saving back to cache...: ${err.localizedMessage}")
            storageManager.deleteEvents(sessionEvents)
            storageManager.deleteMessages(customEvents)
            // Rethrowing lets the caller see the failure and skips the registration send in
            // performRequest.
            throw err
        }
    }

    suspend fun sendRegistrationEvents(registrationEvents: List<RegistrationEvent>) {
        if (registrationEvents.isEmpty()) return
        try {
            val json = buildRegistrationJson(registrationEvents)
            Pack.apiClient().api.registerDevice(resolveDeviceId(), json)
            if (BuildUtils.DEBUG) Log.d("a0", "Registration Events Sent: $json")
        } catch (err: Throwable) {
            if (BuildUtils.DEBUG) Log.e("a0", "Failed to send Registration Events, saving back to cache...: ${err.localizedMessage}")
            // The registration events are then passed to their own DAO before the error is
            // rethrown.
            val sdk: SdkManager = SdkManager.sharedInstance ?: SdkManager().also { SdkManager.sharedInstance = it }
            val registrationEventDao = sdk.database.value.registrationEventDao()
            registrationEventDao.deleteRegistrationEvents(registrationEvents);
            throw err
        }
    }

    companion object {

        // Build JSON for custom and session events.
        @JvmStatic
        fun buildSessionJson(sessionEvents: List<SessionEvent>, customEvents: List<CustomEvent>): JSONObject {
            val root = JSONObject()
            val session = JSONObject()
            try {
                // Example: two session events and no custom events give
                // {"session":{"events":[e1,e2]}}, while two empty lists give {"session":{}}.
                if (sessionEvents.isNotEmpty()) {
                    val array = JSONArray()
                    sessionEvents.forEach { event -> array.put(event.toJson()) }
                    session.put("events", array)
                }
                if (customEvents.isNotEmpty()) {
                    val customArray = JSONArray()
                    customEvents.forEach { event -> customArray.put(event.toJson()) }
                    session.put("custom_events", customArray)
                }
                root.put("session", session)
            } catch (e: JSONException) {
                if (BuildUtils.DEBUG) Log.e("a0", "Error building event session JSON: ${e.localizedMessage}")
            }
            return root;
        }

        // Build JSON for registration events.
        @JvmStatic
        fun buildRegistrationJson(registrationEvents: List<RegistrationEvent>): JSONObject {
            val root = JSONObject()
            try {
                // Unlike the session builder, this always adds the events array, so an empty list
                // yields {"events":[]}; sendRegistrationEvents never gets that far with an empty
                // list.
                val array = JSONArray()
                registrationEvents.forEach { event -> array.put(event.toJson()) }
                root.put("events", array)
            } catch (e: JSONException) {
                if (BuildUtils.DEBUG) Log.e("a0", "Error building registration event JSON: ${e.localizedMessage}")
            }
            return root;
        }

    }

}
