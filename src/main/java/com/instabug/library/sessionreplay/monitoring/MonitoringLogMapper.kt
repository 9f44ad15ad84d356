/*
 * Maps an SrAnalytics record to a compact JSON object with short keys. The object holds per-type
 * log counts, their total, the screenshot count, drop counts, errors, and a list of reasons naming
 * each kind of drop that occurred.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject

internal class MonitoringLogMapper : Mapper<SrAnalytics, JSONObject> {

    override fun map(from: SrAnalytics): JSONObject = JSONObject().apply {
        // "dd" is added only when at least one reason applies.
        buildReasons(from).takeIf { it.length() != 0 }?.let {
            put("dd", it)
        }
        put("il", from.ibgLogsCount)
        put("nl", from.networkLogsCount)
        put("ul", from.userStepsCount)
        put("sml", from.screenshotsMetadataCount)
        // The total covers the four log counts but not screenshotsCount; for example 3 + 2 + 5 + 1
        // gives 11.
        put("t", from.ibgLogsCount + from.networkLogsCount + from.userStepsCount + from.screenshotsMetadataCount)
        put("st", from.screenshotsCount)
        put("s", from.samplingDrops)
        put("ss", from.sessionStorageViolationDrops)
        put("sss", from.screenshotsStorageViolationDrops)
        put("e", JSONArray(from.errors))
    }

    /**
     * Reasons always appear in this order. DiskSize comes from a boolean flag, while the other
     * three each need a count above zero.
     */
    private fun buildReasons(from: SrAnalytics): JSONArray = JSONArray().apply {
        if (from.samplingDrops > 0) {
            put("Sampling")
        }
        if (from.sessionStorageViolationDrops > 0) {
            put("SessionSize")
        }
        if (from.aggregateStorageViolation) {
            put("DiskSize")
        }
        if (from.screenshotsStorageViolationDrops > 0) {
            put("ScreenshotsSize")
        }
    }
}
