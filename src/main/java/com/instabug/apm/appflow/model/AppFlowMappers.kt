/*
 * Converts app flows between three forms: insertion models and attributes into ContentValues rows,
 * joined cursor rows back into AppFlow objects, and stored flows into the compact JSON trace list.
 * Column and JSON key names here must match the schema and the payload.
 */
package com.instabug.apm.appflow.model

import android.content.ContentValues
import android.database.Cursor
import com.instabug.library.map.Mapper
import com.instabug.library.parse.Parser
import org.json.JSONArray
import org.json.JSONObject

internal class AppFlowContentValuesMapper : Mapper<AppFlowInsertionModel, ContentValues> {
    override fun map(from: AppFlowInsertionModel) = ContentValues().apply {
        put("name", from.name)
        put("start_time_mu", from.startTimeMicro)
        put("apm_session_id", from.apmSessionId)
        put("app_launch_id", from.appLaunchId)
        put("is_background", from.isBackground)
    }
}

internal class AppFlowAttributeContentValuesMapper : Mapper<AppFlowAttribute, ContentValues> {
    override fun map(from: AppFlowAttribute) = ContentValues().apply {
        put("flow_id", from.flowId)
        put("key", from.key)
        put("value", from.value)
    }
}

/** Reads the rows of flows joined with their attributes (one row per attribute) into flows. */
internal class AppFlowCursorParser : Parser<Cursor, List<AppFlow>> {
    override fun parse(from: Cursor): List<AppFlow> {
        // Insertion-ordered, so flows come out in the order the cursor first shows them.
        val flows = LinkedHashMap<Long, AppFlow>()
        // Reads from the cursor's current position to its end, so the cursor must sit before the
        // first row.
        while (from.moveToNext()) {
            val id = from.getLong(from.getColumnIndexOrThrow("id"))
            val flow = flows.getOrPut(id) {
                val endIndex = from.getColumnIndexOrThrow("end_time_mu")
                AppFlow(
                    id = id,
                    name = from.getString(from.getColumnIndexOrThrow("name")),
                    startTimeMicro = from.getLong(from.getColumnIndexOrThrow("start_time_mu")),
                    endTimeMicro = if (from.isNull(endIndex)) null else from.getLong(endIndex),
                    isEnded = from.getInt(from.getColumnIndexOrThrow("is_ended")) == 1,
                    endReason = from.getInt(from.getColumnIndexOrThrow("end_reason")),
                    isBackground = from.getInt(from.getColumnIndexOrThrow("is_background")) == 1,
                    coreSessionId = from.getString(from.getColumnIndexOrThrow("first_core_session_id")),
                    attributes = emptyMap()
                )
            }
            // A row with a null key carries no attribute, and its flow is kept with what it
            // already has.
            val key = from.getString(from.getColumnIndexOrThrow("key")) ?: continue
            // The flow is immutable, so each attribute replaces it with a copy; e.g. rows (1,
            // a=x), (1, b=y) and (2, no key) give flow 1 {a=x, b=y} and flow 2 {}. A repeated key
            // keeps the later value.
            flows[id] = flow.copy(attributes = flow.attributes + (key to from.getString(from.getColumnIndexOrThrow("value"))))
        }
        return flows.values.toList()
    }
}

/** The flows of a session as the payload's trace list. */
internal class AppFlowJsonMapper : Mapper<List<AppFlow>?, JSONArray?> {
    /**
     * Null or empty input gives null, so no empty array is sent.
     */
    override fun map(from: List<AppFlow>?): JSONArray? = from?.takeIf { it.isNotEmpty() }?.let { flows ->
        JSONArray().apply {
            flows.forEach { flow ->
                put(JSONObject().apply {
                    put("n", flow.name)
                    put("st", flow.startTimeMicro)
                    // Duration is end minus start, e.g. 1,000,000 and 1,250,000 give dmus 250,000;
                    // a flow with no end time gets no dmus.
                    flow.endTimeMicro?.let { put("dmus", it - flow.startTimeMicro) }
                    // er is left out for -1.
                    if (flow.endReason != -1) put("er", flow.endReason)
                    put("bg", flow.isBackground)
                    if (flow.attributes.isNotEmpty()) put("at", JSONObject(flow.attributes as Map<*, *>))
                })
            }
        }
    }
}
