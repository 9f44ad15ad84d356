/*
 * Converts feature flags between model, JSON and cursor forms: single flags become key/value
 * objects, arrays of these become display strings or a key-to-value map, and cursor rows become
 * per-session arrays.
 */
package com.instabug.library.featuresflags.mappers

import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.util.extenstions.getLong
import com.instabug.library.util.extenstions.getString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Get IBGFeatureFlag model as JSONObject
 */
fun IBGFeatureFlag.asJsonObject(): JSONObject =
    JSONObject().apply {
        put("key", key)
        // org.json drops the entry when the value is null, so a flag without a value carries only
        // "key".
        put("value", value)
    }

fun featuresFlagsAsExperiments(ffArray: JSONArray): List<String> {
    val sessionFeatureFlags: MutableList<String> = ArrayList()
    for (i in 0 until ffArray.length()) {
        val current = ffArray.optJSONObject(i)
        val key = current.optString("key")
        val value = current.optString("value")
        // A missing or empty value yields the key alone: {key:"beta",value:"on"} gives "beta ->
        // on", and {key:"beta"} gives "beta".
        val keyValue = key + (if(value.isEmpty()) "" else " -> " +  current.optString("value"))
        sessionFeatureFlags.add(keyValue)
    }
    return sessionFeatureFlags
}

fun featuresFlagsAsJson(ffArray: JSONArray): JSONObject {
    val ffJson = JSONObject()
    for (i in 0 until ffArray.length()) {
        val current = ffArray.optJSONObject(i)
        // A later entry with the same key replaces an earlier one.
        ffJson.put(current.optString("key"), current.optString("value"))
    }
    return ffJson
}

/**
 * This maps a cursor which can contain multiple sessions ff record/s.
 */
@Throws(JSONException::class)
fun IBGCursor.toSessionsFeaturesFlags(): MutableMap<Long, JSONArray> =
    HashMap<Long, JSONArray>().apply {
        while (moveToNext()) {
            // Rows that share a session serial keep only the last row's array.
            put(
                getLong("session_serial"),
                JSONArray(getString("features_flags_array"))
            )
        }
        // The cursor is closed after every row is read, so callers must not use it afterwards.
        close()
    }
