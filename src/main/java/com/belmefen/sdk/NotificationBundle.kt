/*
 * Wraps the Bundle of a received push. The JSON strings under "_st" and "_st_actions" are parsed
 * once at construction into nullable objects, while plain fields are read from the bundle on each
 * access. Notification IDs come from string hash codes, and action links are looked up first by
 * category and then by title. Equality and hashing combine the bundle with the extras.
 */
package com.belmefen.sdk

import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep

import com.belmefen.sdk.model.ActionTapped

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class NotificationBundle(@JvmField internal val bundle: Bundle) {

    var extras: Bundle? = null
    /**
     * Null when the key is missing, holds an empty string, or is not valid JSON; parsing happens
     * once per instance.
     */
    internal val payloadJson = try {
        val code = bundle.getString("_st")
        if (code == null || code.length == 0) null else JSONObject(code)
    } catch (e: JSONException) {
        null
    }

    internal val actionsJson = try {
        val code = bundle.getString("_st_actions")
        if (code == null || code.length == 0) null else JSONObject(code)
    } catch (e: JSONException) {
        null
    }

    public val title: String?
        get() = this.bundle.getString("title")

    public val alert: String?
        get() = this.bundle.getString("alert")

    public fun getSound(defaultValue: String?): String? {
        return this.bundle.getString("sound", defaultValue)
    }

    public val badge: String?
        get() = this.bundle.getString("badge")

    public val category: String?
        get() = this.bundle.getString("category")

    public val channelId: String?
        get() = this.bundle.getString("_channel_id")

    /**
     * Null when there is no payload, or when image_url is missing or JSON null.
     */
    public val imageUrlFromPayload: String?
        get() {
            val payloadJson = this.payloadJson
            return if (payloadJson == null) null else getJsonString("image_url", payloadJson)
        }

    /**
     * Prefers collapse_key, then _nid, and only then a random UUID. With neither key present, each
     * call returns a different ID.
     */
    public fun generateAndroidNotificationID(): Int {
        val randomUUID = UUID.randomUUID().toString()
        return bundle.getString("collapse_key", this.bundle.getString("_nid", randomUUID))
            ?.hashCode() as Int
    }

    /**
     * Hashes _nid concatenated with the action name, e.g. "42" and "reply" hash "42reply", so each
     * action gets a stable ID. Without _nid, a fresh UUID makes it differ on every call.
     */
    public fun generateAndroidNotificationActionID(actionName: String): Int {
        val randomUUID = UUID.randomUUID().toString()
        return (bundle.getString("_nid", randomUUID) + actionName).hashCode()
    }

    /**
     * Reads the object keyed by the action's category, then the string keyed by its title inside
     * it; null when either is missing or the string is empty.
     */
    public fun getActionLink(action: ActionTapped): String? {
        var obj: JSONObject? = null
        if (actionsJson != null) {
            val optJSONObject = this.actionsJson.optJSONObject(action.category)
            if (optJSONObject != null) {
                obj = optJSONObject
            }
        }
        if (obj == null) {
            return null
        }
        val jsonString = getJsonString(action.title, obj)
        if (jsonString == null || jsonString.length == 0) {
            return null
        }
        return jsonString
    }

    public override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // Requires exactly the same class, so a subclass instance never equals a
        // NotificationBundle.
        if (obj == null || NotificationBundle::class.java != obj::class.java) {
            return false
        }
        val notificationBundle = obj as NotificationBundle
        // Bundle does not override equals, so this holds only for the same Bundle instance.
        if (bundle != notificationBundle.bundle) {
            return false
        }
        return extras == notificationBundle.extras
    }

    /**
     * Computes bundle hash times 31 plus the extras hash, or plus 0 when extras is null, which
     * matches the fields equals compares.
     */
    override fun hashCode(): Int {
        var i: Int
        var i2: Int = bundle.hashCode() * 31
        if (extras != null) {
            i = extras.hashCode()
        } else {
            i = 0
        }
        return i2 + i
    }

    @Keep
    companion object {
        private val TAG = "NotificationBundle"

        /**
         * isNull is also true for absent keys, so both missing and JSON-null values give null.
         * getString turns non-string values such as numbers into strings, and any JSONException is
         * logged and yields null.
         */
        fun getJsonString(key: String, json: JSONObject): String? {
            try {
                if (!json.isNull(key)) {
                    return json.getString(key)
                }
            } catch (e: JSONException) {
                Log.e(TAG,"Unable to get " + key + " from json payload: " + json + ". Reason: " + e.localizedMessage)
            }
            return null
        }
    }
}
