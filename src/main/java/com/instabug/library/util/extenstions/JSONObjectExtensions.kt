/*
 * Converts org.json values into Kotlin collections and joins arrays.
 */
package com.instabug.library.util.extenstions

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { key -> opt(key).takeUnless { it == JSONObject.NULL } }

fun JSONArray.toMutableStringSet(): MutableSet<String> = (0 until length()).mapTo(mutableSetOf()) { getString(it) }

/** The items of both arrays in one; null when both are null. */
operator fun JSONArray?.plus(other: JSONArray?): JSONArray? {
    // When one side is null, the other array itself comes back, not a copy. Otherwise [1] + [2,3]
    // gives a new [1,2,3].
    if (this == null) return other
    if (other == null) return this
    return JSONArray().also { result ->
        for (i in 0 until length()) result.put(get(i))
        for (i in 0 until other.length()) result.put(other.get(i))
    }
}
