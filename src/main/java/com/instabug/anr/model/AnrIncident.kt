package com.instabug.anr.model

import android.os.Looper
import com.instabug.commons.models.Incident
import com.instabug.library.model.State
import com.instabug.library.util.TimeUtils
import org.json.JSONObject

/** An ANR report: its error (JSON text), the backend's token once sent, its type and state. */
class AnrIncident(
    var errorData: String? = null,
    var temporaryServerToken: String? = null,
    var state: State? = null,
) : Incident {
    override var type: Incident.Type = Incident.Type.ANR

    fun toJson(): JSONObject = JSONObject().put("error_data", errorData).put("type", type.name)
        .put("reported_at", state?.reportedAt ?: 0L).put("user_attributes", state?.userAttributes)

    /** Takes the main thread's stack at the moment the ANR is seen, as the incident's error. */
    class AnrSnapshot {
        fun capture(thresholdMillis: Long): AnrIncident {
            val message = "Application Not Responding for at least $thresholdMillis ms."
            val error = JSONObject()
                .put("name", "ANRError")
                .put("exception", "ANRError: $message")
                .put("message", message)
                .put("stackTrace", Looper.getMainLooper().thread.stackTrace.joinToString("\n"))
            return AnrIncident(JSONObject().put("error", error).toString(), state = State(reportedAt = TimeUtils.currentTimeMillis()))
        }
    }

    companion object {
        fun fromJson(json: JSONObject) = AnrIncident(
            json.optString("error_data").takeIf(String::isNotEmpty),
            state = State(reportedAt = json.optLong("reported_at"), userAttributes = json.optString("user_attributes").takeIf(String::isNotEmpty)),
        ).apply { type = Incident.Type.valueOf(json.optString("type", Incident.Type.ANR.name)) }
    }
}
