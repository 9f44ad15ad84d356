/*
 * Models an ANR as a serialisable incident: AnrSnapshot builds one from the main thread's current
 * stack, AnrCache stores it through toJson, and fromJson rebuilds it for upload. Each incident
 * gets a random UUID unless one is read back, and its type defaults to ANR.
 */
package com.instabug.anr.model

import android.os.Looper
import com.instabug.commons.models.Incident
import com.instabug.library.model.State
import com.instabug.library.util.TimeUtils
import org.json.JSONObject
import java.util.UUID

/**
 * An ANR report: its error (JSON text), the backend's token once sent, its type and state, the
 * session it happened in (when known) and its own id.
 */
class AnrIncident(
    var errorData: String? = null,
    var temporaryServerToken: String? = null,
    var state: State? = null,
    private val sessionId: String = "",
    val metadata: Metadata = Metadata(UUID.randomUUID().toString()),
) : Incident {
    override var type: Incident.Type = Incident.Type.ANR

    /**
     * A null errorData or null user attributes leaves the key out, since org.json's put with null
     * removes it; a missing state writes reported_at as 0.
     */
    fun toJson(): JSONObject = JSONObject().put("error_data", errorData).put("type", type.name)
        .put("reported_at", state?.reportedAt ?: 0L).put("user_attributes", state?.userAttributes)
        .put("session_id", sessionId).put("uuid", metadata.uuid)

    fun sessionId(): String = sessionId

    class Metadata(val uuid: String)

    /** Takes the main thread's stack at the moment the ANR is seen, as the incident's error. */
    class AnrSnapshot {
        fun capture(thresholdMillis: Long): AnrIncident {
            // With a threshold of 5000 the message reads "Application Not Responding for at least
            // 5000 ms."
            val message = "Application Not Responding for at least $thresholdMillis ms."
            val error = JSONObject()
                .put("name", "ANRError")
                .put("exception", "ANRError: $message")
                .put("message", message)
                .put("stackTrace", Looper.getMainLooper().thread.stackTrace.joinToString("\n"))
            // The error sits under an "error" key, stamped with the capture time and with no
            // session id.
            return AnrIncident(JSONObject().put("error", error).toString(), state = State(reportedAt = TimeUtils.currentTimeMillis()))
        }
    }

    companion object {
        /**
         * optString gives empty strings for missing keys, which are turned back into null here,
         * and an empty uuid gets a fresh one; an unknown type name makes valueOf throw.
         */
        fun fromJson(json: JSONObject) = AnrIncident(
            json.optString("error_data").takeIf(String::isNotEmpty),
            state = State(reportedAt = json.optLong("reported_at"), userAttributes = json.optString("user_attributes").takeIf(String::isNotEmpty)),
            sessionId = json.optString("session_id"),
            metadata = Metadata(json.optString("uuid").ifEmpty { UUID.randomUUID().toString() }),
        ).apply { type = Incident.Type.valueOf(json.optString("type", Incident.Type.ANR.name)) }
    }
}
