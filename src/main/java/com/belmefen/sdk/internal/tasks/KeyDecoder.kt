/*
 * Any exception, whether from bad Base64 or from text that is not a JSON object, makes decode
 * return null instead of throwing.
 */
package com.belmefen.sdk.internal.tasks

import android.util.Base64
import org.json.JSONObject

/** Reads an SDK key: Base64 of a JSON object ({"key", "integration_type", "url"}). */
internal object KeyDecoder {
    fun decode(key: String): JSONObject? = try {
        JSONObject(String(Base64.decode(key, Base64.DEFAULT), Charsets.UTF_8))
    } catch (e: Exception) {
        null
    }
}
