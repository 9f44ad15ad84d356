/*
 * Turns a vitals map into a JSON string that holds only the keys listed in VitalsKeys. lcp_mus and
 * fid_mus are written as whole numbers, and cls is kept as a decimal.
 */
package com.instabug.apm.webview.webview_trace.model

import com.instabug.library.map.Mapper
import org.json.JSONObject

/**
 * Serializes the vitals map to the JSON string stored in [WebViewCacheModel.vitalsJsonObject].
 */
internal class VitalsJsonMapper : Mapper<Map<String, Double>?, String?> {

    override fun map(from: Map<String, Double>?): String? {
        return toJsonString(from)
    }

    fun toJsonString(vitals: Map<String, Double>?): String? {
        if (vitals == null) return null

        // Returns null for a null map, and also for a map with no VitalsKeys entry, instead of
        // producing an empty JSON object.
        val filtered = vitals
                .filter { it.key in VitalsKeys.keys() }
                .takeIf { it.isNotEmpty() }
                ?: return null

        val json = JSONObject()
        // toLong truncates toward zero, so 1234.9 becomes 1234. A key that is absent is skipped,
        // so the JSON may hold only some of the three keys.
        filtered.putLongValue(json, "lcp_mus")
        filtered.putDoubleValue(json, "cls")
        filtered.putLongValue(json, "fid_mus")
        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(): Mapper<Map<String, Double>?, String?> = VitalsJsonMapper()
    }

    private fun Map<String, Double>.putLongValue(json: JSONObject, key: String) {
        val value = get(key) ?: return
        json.put(key, value.toLong())
    }

    private fun Map<String, Double>.putDoubleValue(json: JSONObject, key: String) {
        val value = get(key) ?: return
        json.put(key, value)
    }
}
