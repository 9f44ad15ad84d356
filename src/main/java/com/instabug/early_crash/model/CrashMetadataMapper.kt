package com.instabug.early_crash.model

import com.instabug.commons.logging.getOrReportError
import com.instabug.crash.models.CrashMetadata
import com.instabug.library.map.Mapper
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.util.extenstions.toMap
import org.json.JSONObject

/**
 * Maps early crash to crash metadata.
 */
internal class CrashMetadataMapper : Mapper<Pair<JSONObject, RequestResponse?>, CrashMetadata?> {

    /**
     * Converts a pair of early crash JSON and its upload response to CrashMetadata.
     * The function retrieves various elements for CrashMetadata from the given pair.
     * Error handling ensures any issues are reported and returns null in case of failures.
     */
    override fun map(from: Pair<JSONObject, RequestResponse?>): CrashMetadata? {
        // A failure thrown inside is reported and turned into null. The early return of null when
        // there is no id leaves without reporting.
        return runCatching {
            // Without a server id in the response there is no metadata. This covers a null
            // response and a body that is not a String.
            val id = from.second.extractCrashId() ?: return null
            val errorObject = from.first.extractErrorObject()
            // The error object is parsed from the "title" string, which is itself JSON text. A
            // title that is not valid JSON throws, and the map returns null.
            val message = if (errorObject != null) errorObject.extractMessage() else null
            // A missing name becomes an empty string, while a missing message stays null.
            val name = (if (errorObject != null) errorObject.extractName() else null) ?: ""
            CrashMetadata(
                id,
                name,
                "Crash",
                message,
                from.first.extractUserAttributes(),
            )
        }.getOrReportError(null, "Failed to map EarlyCrash to CrashMetadata", true)
    }

    private fun RequestResponse?.extractCrashId(): String? {
        val resBody = this?.responseBody
        return when (resBody) {
            is String -> JSONObject(resBody).getStringOrNull("id")
            else -> null
        }
    }

    private fun JSONObject.extractErrorObject(): JSONObject? {
        val title = getStringOrNull("title")
        return title?.let { JSONObject(it).optJSONObject("error") }
    }

    private fun JSONObject.extractMessage(): String? = getStringOrNull("message")

    private fun JSONObject.extractName(): String? = getStringOrNull("name")

    private fun JSONObject.extractUserAttributes(): Map<String, String>? {
        val attributesObj = optJSONObject("user_attributes")?.toMap()
        // Every attribute value is turned into its string form, so numbers and booleans arrive as
        // text.
        return attributesObj?.mapValues { it.value.toString() }
    }

    /**
     * getString throws when the key is missing; this turns that case into null.
     */
    private fun JSONObject.getStringOrNull(key: String): String? = runCatching { getString(key) }.getOrNull()
}
