/*
 * SrAnalytics holds one session replay session's monitoring counters, a storage-limit flag and a
 * set of error strings, and converts itself to and from JSON. toJson writes every field under a
 * snake_case key. JsonParser.parse reads those same keys back. Only session_id is required; any
 * other missing key keeps its constructor default. Both directions return null instead of throwing
 * when anything fails.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.JsonSerializable
import com.instabug.library.util.extenstions.toMutableStringSet
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tracking data model for session replay session in monitoring purposes.
 */
internal data class SrAnalytics(
    val sessionId: String,
    // IBG logs count
    var ibgLogsCount: Long = 0,

    // Network logs count
    var networkLogsCount: Long = 0,

    // User steps count
    var userStepsCount: Long = 0,

    // Screenshots metadata count
    var screenshotsMetadataCount: Long = 0,

    // Screenshots count (Images)
    var screenshotsCount: Long = 0,

    // Number of events dropped due to sampling
    var samplingDrops: Long = 0,

    // Number of session rejections due to storage violations
    var sessionStorageViolationDrops: Long = 0,

    // Number of screenshots rejections due to aggregate
    // storage violations
    var screenshotsStorageViolationDrops: Long = 0,

    // denotes that the session has breached the aggregate storage limit.
    var aggregateStorageViolation: Boolean = false,

    // Set of errors that occurred during the session.
    val errors: MutableSet<String> = mutableSetOf(),
) : JsonSerializable {

    /**
     * Builds a new JSONObject on each call. The errors set becomes a JSON array of strings. Any
     * Throwable raised while filling the object makes the method return null rather than a partly
     * filled object.
     */
    override fun toJson(): JSONObject? {
        return try {
            JSONObject().apply {
                put("session_id", sessionId)
                put("ibg_logs_count", ibgLogsCount)
                put("network_logs_count", networkLogsCount)
                put("user_steps_count", userStepsCount)
                put("screenshots_metadata_count", screenshotsMetadataCount)
                put("screenshots_count", screenshotsCount)
                put("sampling_drops", samplingDrops)
                put("session_storage_violation_drops", sessionStorageViolationDrops)
                put("screenshots_storage_violation_drops", screenshotsStorageViolationDrops)
                put("aggregate_storage_violation", aggregateStorageViolation)
                put("errors", JSONArray(errors))
            }
        } catch (e: Throwable) {
            null
        }
    }

    internal object JsonParser {
        fun parse(json: JSONObject): SrAnalytics? {
            return try {
                // session_id is the only required key, so a record without it is rejected:
                // {"ibg_logs_count": 3} parses to null.
                if (!json.has("session_id")) return null
                val model = SrAnalytics(
                    json.optString("session_id"),
                )
                // Each field is assigned only when its key is present, so absent keys keep the
                // defaults of 0 and false. If a value exists but cannot be read as a number,
                // optLong returns 0.
                if (json.has("ibg_logs_count")) {
                    model.ibgLogsCount = json.optLong("ibg_logs_count")
                }

                if (json.has("network_logs_count")) {
                    model.networkLogsCount = json.optLong("network_logs_count")
                }

                if (json.has("user_steps_count")) {
                    model.userStepsCount = json.optLong("user_steps_count")
                }

                if (json.has("screenshots_metadata_count")) {
                    model.screenshotsMetadataCount = json.optLong("screenshots_metadata_count")
                }

                if (json.has("screenshots_count")) {
                    model.screenshotsCount = json.optLong("screenshots_count")
                }

                if (json.has("sampling_drops")) {
                    model.samplingDrops = json.optLong("sampling_drops")
                }

                if (json.has("session_storage_violation_drops")) {
                    model.sessionStorageViolationDrops = json.optLong("session_storage_violation_drops")
                }

                if (json.has("screenshots_storage_violation_drops")) {
                    model.screenshotsStorageViolationDrops = json.optLong("screenshots_storage_violation_drops")
                }

                if (json.has("aggregate_storage_violation")) {
                    model.aggregateStorageViolation = json.optBoolean("aggregate_storage_violation")
                }

                // Stored errors are added to the new model's empty set, and duplicates collapse
                // because it is a set. If the array is absent, or toMutableStringSet returns null,
                // the model keeps no errors.
                json.optJSONArray("errors")?.let {
                    val errors = it.toMutableStringSet()

                    if (errors != null) {
                        model.errors.addAll(errors)
                    }
                }

                model
            } catch (e: Throwable) {
                null
            }
        }
    }
}
