/*
 * Flattens an EarlyCrashModel into the JSON payload sent for an early crash. The early state items
 * become top-level keys first. The crash fields and the fixed handled flag are put afterwards, so
 * they replace any state item that uses the same key.
 */
package com.instabug.early_crash.model

import com.instabug.library.map.Mapper
import com.instabug.library.model.State
import org.json.JSONObject

internal class EarlyCrashJsonMapper : Mapper<EarlyCrashModel, JSONObject> {
    private fun JSONObject.putEarlyStates(
        state: State
    ) {
        state.earlyStateItems.forEach { stateItem ->
            putStateItem(stateItem)
        }
    }

    private fun JSONObject.putStateItem(item: State.StateItem) {
        // An item with a null key or a null value is skipped rather than written.
        val key = item.key ?: return
        val value = item.value ?: return

        put(key, value)
    }

    override fun map(from: EarlyCrashModel) = JSONObject().apply {
        from.state?.let { putEarlyStates(it) }
        // reported_at is written only when the state is null or its reportedAt is 0; for example,
        // a state with reportedAt 0 gets the model's time, while a state with a non-zero value
        // gets none.
        from.reportedAt.toLong().takeIf { (from.state?.reportedAt ?: 0L) == 0L }?.let { put("reported_at", it) }
        from.title?.let { put("title", it) }
        from.threadsDetails?.let { put("threads_details", it) }
        put("handled", false) // Early crashes are always reported as unhandled.
    }
}
