/*
 * Models an in-app message that can be built empty, from a JSON object or from a Parcel, and
 * written back to a Parcel. The JSON constructor maps snake_case keys onto the fields and falls
 * back to defaults for missing or null keys. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order. Messages sort by creation time, and equality is
 * decided through hashCode.
 */
package com.belmefen.sdk.model

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.DateFormats
import com.belmefen.sdk.internal.parcel.MessageCreator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.util.Date

class Message : Comparable<Message>, Parcelable {
    var title: String = ""
    var id: String = ""
    var text: String? = ""
    var type: String? = "text_message"
    var htmlText: String? = ""
    var createdAt: Date = Date()
    var custom: HashMap<String, String> = HashMap()
    var appId: String? = null
    var url: String? = null
        /**
         * url, cardImageUrl and cardMediaUrl can only be set by the JSON and Parcel constructors.
         */
        private set
    var cardImageUrl: String? = null
        private set
    var cardMediaUrl: String? = null
        private set
    var share = false
    var fgColor: String? = "ffffff"
    var bgColor: String? = "000000"
    var read = false
    var notificationIds = ArrayList<String>()

    @JvmOverloads
    constructor()

    constructor(message: JSONObject) {
        title = getStringOrDefault("title", "", message) ?: ""
        id = getStringOrDefault("id", "", message) ?: ""
        text = getStringOrDefault("text", "", message)
        htmlText = getStringOrDefault("html_text", "", message)
        appId = getStringOrDefault("app_id", null, message)
        // Unlike text and htmlText, a missing type becomes null here instead of keeping the
        // text_message default.
        type = getStringOrDefault("type", null, message)
        url = getStringOrDefault("url", null, message)
        cardImageUrl = getStringOrDefault("card_image_url", null, message)
        cardMediaUrl = getStringOrDefault("card_media_url", null, message)
        share = message.optBoolean("share", false)
        // Passing the current field as the default keeps ffffff and 000000 when fg or bg is
        // missing.
        fgColor = getStringOrDefault("fg", fgColor, message)
        bgColor = getStringOrDefault("bg", bgColor, message)
        // A missing is_read reads as false.
        read = message.optBoolean("is_read")
        val custom1 = message.optJSONObject("custom")
        if (null != custom1) {
            val custom: MutableMap<String, String> = HashMap()
            val keys = custom1.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    // Each custom value is read as a string; a key whose value getString rejects
                    // is logged and skipped, and the others are kept.
                    custom[key] = custom1.getString(key)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // The default empty map is replaced only when a custom object is present.
            this.custom = custom as HashMap<String, String>
        }
        val createdAtString = message.optString("created_at", "")
        createdAt = try {
            var dateString = createdAtString
            var date: Date? = null
            if (!dateString.isBlank()) {
                // Drop the colon of a trailing offset such as +01:00
                if (dateString[dateString.length - 3] == ':') {
                    dateString = StringBuilder(dateString).deleteCharAt(dateString.length - 3).toString()
                }
                date = DateFormats.isoFormat.parse(dateString)
            }
            // A blank or missing created_at, or one the ISO format cannot parse, yields Date(0),
            // the epoch.
            date ?: Date(0)
        } catch (e: ParseException) {
            Date(0)
        }
        // A missing notifications array is treated as empty; only the non-blank id values of its
        // objects are collected, in order.
        var notificationIds1 = message.optJSONArray("notifications")
        if (null == notificationIds1) {
            notificationIds1 = JSONArray()
        }
        for (i in 0 until notificationIds1.length()) {
            val notificationIdString = notificationIds1.optJSONObject(i).optString("id", "")
            if (!notificationIdString.isBlank()) {
                notificationIds.add(notificationIdString)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including cardMediaUrl before
     * cardImageUrl; any change to one side must be mirrored in the other.
     */
    constructor(parcel: Parcel) {
        title = parcel.readString() ?: ""
        id = parcel.readString() ?: ""
        text = parcel.readString()
        htmlText = parcel.readString()
        appId = parcel.readString()
        type = parcel.readString()
        url = parcel.readString()
        cardMediaUrl = parcel.readString()
        cardImageUrl = parcel.readString()
        fgColor = parcel.readString()
        bgColor = parcel.readString()
        // Booleans travel as a byte, 1 for true and 0 for false.
        share = parcel.readByte().toInt() != 0
        read = parcel.readByte().toInt() != 0
        notificationIds = ArrayList()
        parcel.readStringList(notificationIds)
        // createdAt is stored as epoch milliseconds.
        createdAt = Date(parcel.readLong())
        @Suppress("UNCHECKED_CAST")
        custom = (
            if (BuildUtils.isAndroid13OrLater()) {
                try {
                    parcel.readHashMap(HashMap::class.java.classLoader, String::class.java, String::class.java)
                } catch (e: BadParcelableException) {
                    null
                }
            } else {
                try {
                    parcel.readHashMap(HashMap::class.java.classLoader)
                } catch (e: BadParcelableException) {
                    null
                }
            }
        ) as? HashMap<String, String> ?: HashMap<String, String>()
    }

    override fun compareTo(other: Message): Int {
        // Orders by createdAt, so sorting puts the oldest message first.
        return createdAt.compareTo(other.createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (Message::class.java != other?.javaClass) return false
        // Two messages of exactly this class count as equal when their hashCode values match.
        return hashCode() == other.hashCode()
    }

    override fun hashCode(): Int {
        // Combines every field except appId with the usual 31 multiplier; null strings contribute
        // 0.
        var result = title.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (cardMediaUrl?.hashCode() ?: 0)
        result = 31 * result + (cardImageUrl?.hashCode() ?: 0)
        result = 31 * result + (htmlText?.hashCode() ?: 0)
        result = 31 * result + share.hashCode()
        result = 31 * result + read.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + custom.hashCode()
        result = 31 * result + (fgColor?.hashCode() ?: 0)
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + notificationIds.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(title)
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeString(htmlText)
        parcel.writeString(appId)
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeString(cardMediaUrl)
        parcel.writeString(cardImageUrl)
        parcel.writeString(fgColor)
        parcel.writeString(bgColor)
        parcel.writeByte(if (share) 1.toByte() else 0.toByte())
        parcel.writeByte(if (read) 1.toByte() else 0.toByte())
        parcel.writeStringList(notificationIds)
        parcel.writeLong(createdAt.time)
        parcel.writeMap(custom)
    }

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message?> = MessageCreator()
        private fun getStringOrDefault(key: String, defaultValue: String?, source: JSONObject): String? {
            // isNull is true for a missing key as well as for JSON null, so both return the
            // default; other values are coerced to a string, so 42 becomes "42".
            return if (source.isNull(key)) defaultValue else source.getString(key)
        }
    }
}
