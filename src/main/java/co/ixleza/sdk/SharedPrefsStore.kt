/*
 * Keeps SDK settings, ids, timestamps and metric values in one private SharedPreferences file,
 * each reached through a typed setter and a property getter. All writes pass through putValue and
 * all reads through getValue, which pick the SharedPreferences call from the runtime type of the
 * value or default, storing Doubles as strings. Getters fall back to fixed defaults when a key is
 * absent, with -1 or 0 marking ids and times never stored. Per-site visit sessions are spread over
 * several keys listed in a comma-separated index.
 */
package co.ixleza.sdk

import android.content.Context
import co.ixleza.sdk.models.metrics.Intensity
import org.json.JSONObject
import java.util.Date

internal class SharedPrefsStore(context: Context) {
    
    /**
     * Shared store for callers that hold no Context; it stays null until some code assigns it.
     */
    companion object {
        @JvmField
        var instance: SharedPrefsStore? = null
    }
    
    private val prefs = context.getSharedPreferences(
        "ixleza_prefs",
        Context.MODE_PRIVATE
    )

    /**
     * A null id matches no branch in putValue, so nothing is written and any stored id stays;
     * clearUserId removes it.
     */
    fun setUserId(userId: String?) {
        putValue("text_opt_in_event_json", userId)
    }

    fun setPostResult(postResult: String?) {
        putValue("wdk_post_result", postResult)
    }

    fun setLocationEnabled(enabled: Boolean) {
        putValue("wdk_location", enabled)
    }

    fun setWebsiteId(websiteId: WebsiteId) {
        putValue("last_website_id", websiteId.value)
    }

    fun setAdvertiseObserveEnabled(enabled: Boolean) {
        putValue("wdk_advertise_observe", enabled)
    }

    fun setInfoEnabled(enabled: Boolean) {
        putValue("wdk_info", enabled)
    }

    fun setSdkErrors(value: String) {
        putValue("wdk_sdk_errors", value)
    }

    /**
     * Stored under the key wdk_sequenceId, which nextSyncTime reads back.
     */
    fun setNextSyncTime(time: Long) {
        putValue("wdk_sequenceId", time)
    }

    fun setNetworkState(state: Long) {
        putValue("wdk_network_state", state)
    }

    fun setPageViewId(pageViewId: Long) {
        putValue("wdk_pageViewId", pageViewId)
    }

    fun setDeviceId(deviceId: Long) {
        putValue("wdk_deviceIdKey", deviceId)
    }

    fun setLostConnectionTime(time: Long) {
        putValue("wdk_lost_connection", time)
    }

    fun setVisitId(visitId: Long) {
        putValue("wdk_visitId", visitId)
    }

    fun setLastRequestTime(time: Long) {
        putValue("wdk_lastRequestKey", time)
    }

    fun setMetricTime(time: Long) {
        putValue("wdk_metric_time", time)
    }

    fun setActivityTimestamp(time: Long) {
        putValue("wdk_activity_time", time)
    }

    /**
     * Saved as the JSON text JsonSerializer builds, which the intensity getter parses back.
     */
    fun setIntensity(intensity: Intensity) {
        val jsonIntensityObj = JsonSerializer.toJSON(intensity).toString()
        putValue("wdk_network_intensity", jsonIntensityObj)
    }

    /**
     * Writes three keys per site, named by its id, then the index of ids. Example: site 12 with
     * visit 5 gives 12_id=5, 12_updatedAt in milliseconds and wdk_multiple_sessions=12. Sites
     * dropped from the map keep their keys but leave the index, so eventCounts skips them; each
     * putValue is a separate apply.
     */
    fun setEventCounts(counts: HashMap<WebsiteId, VisitSession>) {
        val websiteIds = mutableListOf<Long>()
        for (entry in counts) {
            val websiteId = entry.key
            val visitSession = entry.value
            websiteIds += websiteId.value
            putValue("${websiteId.value}_id", visitSession.visitId.value)
            putValue("${websiteId.value}_updatedAt", visitSession.updatedAt.time)
            visitSession.lastVisitId?.let {
                putValue("${websiteId.value}_lastVisitId", it.value)
            }
        }
        putValue("wdk_multiple_sessions", websiteIds.joinToString(","))
    }

    fun clearUserId() {
        prefs.edit()
            .remove("text_opt_in_event_json")
            .apply()
    }

    /**
     * Clears the metric keys only, so ids, visit state, the user id and activityTimestamp survive;
     * metricDuration falls back to its default afterwards.
     */
    fun reset() {
        prefs.edit()
            .remove("wdk_metric_time")
            .remove("wdk_network_intensity")
            .remove("wdk_post_result")
            .remove("wdk_database_storage")
            .remove("wdk_sdk_errors")
            .remove("wdk_network_state")
            .remove("wdk_metric_duration")
            .apply()
    }
    
    /**
     * -1 means no request time has been stored yet.
     */
    val lastRequestTime: Long
        get() = getValue(
            key = "wdk_lastRequestKey",
            default = -1L
        ) as Long

    val metricTime: Long
        get() = getValue(
                    key = "wdk_metric_time",
                    default = 0L
                ) as Long

    // The visit's last activity, kept apart from the metrics that reset() clears.
    val activityTimestamp: Long
        get() = getValue(
                    key = "wdk_activity_time",
                    default = 0L
                ) as Long

    /**
     * As with visitId and lostConnectionTime, -1 stands for never stored.
     */
    val deviceId: Long
        get() = getValue("wdk_deviceIdKey", -1L) as Long

    val websiteId: WebsiteId?
        get() {
            val websiteId = getValue(
                    key = "last_website_id",
                    default = 0L
                ) as Long

            // Ids of 0 or below count as unset; if building a WebsiteId throws, null is returned
            // instead of the error.
            return if (websiteId > 0L) {
                try {
                    WebsiteId(websiteId)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }

    /**
     * Read as an Int from wdk_duration, falling back to 30.
     */
    val retryCount: Int
        get() = getValue("wdk_duration", 30) as Int

    /**
     * The info, advertise-observe and location flags default to true until set false.
     */
    val isInfoEnabled: Boolean
        get() = getValue("wdk_info", true) as Boolean

    /**
     * Empty string when no user id has been stored or after clearUserId.
     */
    val userId: String
        get() = getValue("text_opt_in_event_json", "") as String

    val postResult: String
        get() = getValue("wdk_post_result", "") as String

    val sdkErrors: String
        get() = getValue("wdk_sdk_errors", "") as String

    val isAdvertiseObserveEnabled: Boolean
        get() = getValue("wdk_advertise_observe", true) as Boolean

    val isLocationEnabled: Boolean
        get() = getValue("wdk_location", true) as Boolean

    val visitId: Long
        get() = getValue(
            key = "wdk_visitId",
            default = -1L
        ) as Long

    val pageViewId: Long
        get() = getValue(
            key = "wdk_pageViewId",
            default = 0L
        ) as Long

    val lostConnectionTime: Long
        get() = getValue(
            key = "wdk_lost_connection",
            default = -1L
        ) as Long

    // Defaults to four hours in milliseconds.
    val metricDuration: Long
        get() = getValue(
            key = "wdk_metric_duration",
            default = 14400000L
        ) as Long

    val networkState: Long
        get() = getValue(
            key = "wdk_network_state",
            default = 0L
        ) as Long

    val nextSyncTime: Long
        get() = getValue(
            key = "wdk_sequenceId",
            default = 0L
        ) as Long

    val intensity: Intensity
        get() {
            // With nothing stored, an empty JSON object is parsed and JsonSerializer fills
            // Intensity(0) from it.
            val intensityObj = getValue("wdk_network_intensity", "{}") as String
            val jsonIntensity = JSONObject(intensityObj)
            val intensity = Intensity(0)
            JsonSerializer.fromJSON(jsonIntensity, intensity)
            return intensity
        }

    val eventCounts: HashMap<WebsiteId, VisitSession>
        get() {
            val countsMap = hashMapOf<WebsiteId, VisitSession>()
            val ids = getValue(
                    key = "wdk_multiple_sessions",
                    default = ""
                ) as String
            if (ids.isEmpty()) return countsMap

            // Each id rebuilds the session written by setEventCounts. Example: index 12,34 where
            // 34_id is absent gives sessionId 0, so site 34 is left out; a missing lastVisitId
            // reads as 0 and becomes null, and a missing updatedAt becomes Date(0).
            for (idString in ids.split(",")) {
                val sessionId = getValue(
                        key = "${idString}_id",
                        default = 0L
                    ) as Long
                val lastVisitId = getValue(
                        key = "${idString}_lastVisitId",
                        default = 0L
                    ) as Long

                val updatedAtTime = getValue(
                        key = "${idString}_updatedAt",
                        default = 0L
                    ) as Long
                val updatedAt = Date(updatedAtTime)
                val websiteId = if (idString.toLong() > 0L) WebsiteId(idString.toLong()) else null
                val visitSessionId = if (sessionId > 0) VisitId(sessionId) else null
                val lastVisitSessionId = if (lastVisitId > 0) VisitId(lastVisitId) else null
                if (websiteId != null && visitSessionId != null) {
                    countsMap[websiteId] = VisitSession(
                        visitSessionId,
                        lastVisitSessionId,
                        updatedAt
                    )
                }
            }

            return countsMap
        }

    /**
     * Each call opens its own editor and applies it, which updates memory at once and writes to
     * disk in the background. Types outside the branches, null included, write nothing.
     */
    fun <T> putValue(key: String, o: T) {
        prefs.edit().apply {
            when (o) {
                is Boolean -> putBoolean(key, o)
                is Int -> putInt(key, o)
                is String -> putString(key, o)
                is Long -> putLong(key, o)
                is Float -> putFloat(key, o)
                is Double -> putString(key, o.toString())
                else -> {}
            }
            apply()
        }
    }

    /**
     * The default's runtime type picks the getter, so callers must pass a default of the stored
     * type; SharedPreferences throws ClassCastException when a key holds another type. Doubles
     * come back parsed from their string form, and a default of any other type yields null.
     */
    fun <T> getValue(key: String, default: T): Any? {
        var result: Any? = null
        when (default) {
            is Boolean -> result = prefs.getBoolean(key, default)
            is Int -> result = prefs.getInt(key, default)
            is String -> result = prefs.getString(key, default)
            is Long -> result = prefs.getLong(key, default)
            is Float -> result = prefs.getFloat(key, default)
            is Double -> {
                result = prefs.getString(key, default.toString())?.toDouble()
            }
        }

        return result
    }
}
