package com.instabug.library.util.extenstions

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { key -> opt(key).takeUnless { it == JSONObject.NULL } }

fun JSONArray.toMutableStringSet(): MutableSet<String> = (0 until length()).mapTo(mutableSetOf()) { getString(it) }
