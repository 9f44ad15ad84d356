/*
 * Each class is a BaseRequest whose performRequest makes one device-API call, most of them keyed
 * by resolveDeviceId. Requests that change device fields build a {"device": {...}} body with
 * device and hand it to storeJson; DeviceTokenRequest sends its body through updateDevice and
 * parses the answer itself. p0 also adds a registration event row, and l0 changes the manager's
 * geo-IP setting before it builds its payload.
 */
package com.belmefen.sdk.internal.device

import androidx.appcompat.R
import com.belmefen.sdk.internal.events.RegistrationEvent
import com.belmefen.sdk.internal.notification.DevicePayloadBuilder
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.model.Message
import com.belmefen.sdk.model.Purchase
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Date
import java.util.UUID
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSONObject.put removes a key when given null, so nulls become JSONObject.NULL and the field goes
 * out as an explicit null: device("user_email" to null) gives {"device":{"user_email":null}}.
 */
private fun device(vararg fields: Pair<String, Any?>) = JSONObject().put("device", JSONObject().apply { fields.forEach { put(it.first, it.second ?: JSONObject.NULL) } })

/** Sends a new push token and keeps the device that the server answers with. */
class DeviceTokenRequest(private val token: String?) : BaseRequest() {
    override suspend fun performRequest() {
        val response = Pack.apiClient().api.updateDevice(resolveDeviceId(), device("token" to token))
        // The answer goes to parseDevice together with the object R.string.b() returns.
        DevicePayloadBuilder.parser.parseDevice(R.string.b(), response)
    }
}

/** Tells the server which wrapper SDK (name and version) runs this one. */
class WrapperDetailsRequest(private val name: String, private val version: String) : BaseRequest() {
    override suspend fun performRequest() = storeJson(device("wrapper" to JSONObject().put("name", name).put("version", version)))
}

/** Sends the device's current details, once at a time. */
class UpdateDeviceRequest : BaseRequest() {
    override suspend fun performRequest() {
        val device = R.string.b()
        // The finally clears updatePending even when storeJson throws, so a failed send does not
        // leave the flag set.
        device.updatePending.set(true)
        try {
            storeJson(DevicePayloadBuilder().addGeoTrackingFlag().toPayload())
        } finally {
            device.updatePending.set(false)
        }
    }
}

/** The in-app message waiting for this device, if any. */
class GetInAppMessageRequest : BaseRequest() {
    /**
     * optJSONObject gives null when the response holds no "message" object, so that case yields
     * null rather than an error.
     */
    override suspend fun performRequest(): Message? =
        Pack.apiClient().api.getInAppMessage(resolveDeviceId()).optJSONObject("message")?.let { Message(it) }
}

/**
 * Unlike GetInAppMessageRequest, getJSONObject throws JSONException when "message" is absent, so
 * this request fails instead of returning null.
 */
class GetMessageRequest(private val messageId: String) : BaseRequest() {
    override suspend fun performRequest(): Message =
        Message(Pack.apiClient().api.getMessage(resolveDeviceId(), messageId).getJSONObject("message"))
}

/** The HTML of a message's page. */
class LoadHtmlRequest(private val message: Message) : BaseRequest() {
    override suspend fun performRequest(): String = Pack.apiClient().api.getMessageHtml(resolveDeviceId(), message.id)
}

/** The push token that Firebase holds for this app. */
class TokenResultHolder : BaseRequest() {
    /**
     * Tasks.await blocks until the token task completes, throws IllegalStateException when called
     * on the main thread and throws ExecutionException when the task fails.
     */
    override suspend fun performRequest(): String? = Tasks.await(FirebaseMessaging.getInstance().token)
}

/** Turns geo-IP tracking on or off for this device. */
class l0(private val enabled: Boolean) : BaseRequest() {
    override suspend fun performRequest() {
        // The setting changes first and stays changed even when storeJson then fails.
        SdkManager.create().geoIpTrackingEnabled = enabled
        storeJson(DevicePayloadBuilder().addGeoTrackingFlag().toPayload())
    }
}

/** Records a purchase, or an abandoned cart when it is incomplete. */
class j0(private val purchase: Purchase) : BaseRequest() {
    override suspend fun performRequest() {
        val json = JSONObject().put("items", JSONArray(purchase.items.map { it.toJSON() }))
        // incomplete is written only when non-null, and putOpt skips null vars and a null
        // notification id, so absent values add no keys.
        purchase.incomplete?.let { json.put("incomplete", it) }
        json.putOpt("vars", purchase.vars).putOpt("notification_id", purchase.notificationId)
        Pack.apiClient().api.recordPurchase(resolveDeviceId(), JSONObject().put("purchase", json))
    }
}

/** The device id, registering the device first when it has none. */
class k : BaseRequest() {
    override suspend fun performRequest(): String = resolveDeviceId()
}

class n0(private val email: String?) : BaseRequest() {
    override suspend fun performRequest() = storeJson(device("user_email" to email))
}

/** Sets the user id, and keeps a registration event for the next upload. */
class p0(private val userId: String?) : BaseRequest() {
    override suspend fun performRequest() {
        // The device is updated first, so when storeJson throws, no registration event is stored.
        storeJson(device("user_id" to userId))
        val dao = SdkManager.create().database.value.registrationEventDao()
        // The event gets a random id and the current time. deleteRegistrationEvents inserts the
        // list it is given, so this adds one row, even when userId is null.
        dao.deleteRegistrationEvents(listOf(RegistrationEvent(UUID.randomUUID(), Date(), userId)))
    }
}

/** The profile vars of this device. */
class w : BaseRequest() {
    override suspend fun performRequest(): JSONObject? = Pack.apiClient().api.getVars(resolveDeviceId()).optJSONObject("vars")
}
