/*
 * Converts ANR and crash incidents into CrashMetadata. Each incident's errorData text is parsed
 * for its error object, its type becomes a label, and its state's user attributes become a string
 * map.
 */
package com.instabug.commons.metadata

import com.instabug.anr.model.AnrIncident
import com.instabug.commons.models.Incident
import com.instabug.crash.models.CrashIncident
import com.instabug.crash.models.CrashMetadata
import com.instabug.library.model.State
import com.instabug.library.util.extenstions.toMap
import org.json.JSONObject

internal class CrashMetadataMapper: MetadataMapper {
    override fun mapAnr(anr: AnrIncident): CrashMetadata {
        // A null errorData, or an error field that is not an object, gives a null trace; text that
        // is not valid JSON throws from the JSONObject constructor.
        val anrTrace = anr.errorData?.let(::JSONObject)?.getErrorObject()

        // The message falls back to the fixed ANR text when the trace is null or its exception
        // field is missing or blank, since optString returns an empty string for a missing key.
        return CrashMetadata(
            sessionId = anr.temporaryServerToken,
            exceptionClassName = "ANRError",
            type = anr.type.toTypeLabel(),
            message = anrTrace?.getException()?.takeUnless(String::isBlank)
                ?: "Application Not Responding for at least 5000 ms.",
            userAttributes = anr.state?.parseUserAttributes()
        )
    }

    override fun mapCrash(crash: CrashIncident): CrashMetadata {
        val crashTrace = crash.errorData?.let(::JSONObject)?.getErrorObject()

        // Unlike mapAnr, there is no fallback here: a null trace gives an empty class name and a
        // null message, while a trace lacking these fields gives empty strings.
        return CrashMetadata(
            sessionId = crash.temporaryServerToken.toString(),
            exceptionClassName = crashTrace.getName().orEmpty(),
            type = crash.type.toTypeLabel(),
            message = crashTrace.getMessage(),
            userAttributes = crash.state?.parseUserAttributes()
        )
    }

    private fun Incident.Type.toTypeLabel(): String = when (this) {
        Incident.Type.FatalCrash -> "Crash"
        Incident.Type.NonFatalCrash -> "Non-Fatal"
        else -> name
    }

    /**
     * Null attributes give null; otherwise entries whose mapped value is null are dropped and the
     * rest are converted with toString, so a numeric 1 becomes the string "1".
     */
    private fun State.parseUserAttributes(): Map<String, String>? =
        userAttributes
            ?.let { JSONObject(it).toMap() }
            ?.filterValues { it != null }
            ?.mapValues { it.value.toString() }

    private fun JSONObject.getErrorObject(): JSONObject? = optJSONObject("error")

    private fun JSONObject?.getException(): String? = this?.optString("exception")

    private fun JSONObject?.getMessage(): String? = this?.optString("message")

    private fun JSONObject?.getName(): String? = this?.optString("name")
}
