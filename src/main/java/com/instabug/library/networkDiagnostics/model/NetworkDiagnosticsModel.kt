/*
 * Models daily counts of the SDK's own requests, a wrapper for today's and the last full day's
 * counts, and the app's callback. The serializer writes "active" and "daily" JSON objects, each
 * holding the date in epoch milliseconds and the two counters, and reads that shape back.
 */
package com.instabug.library.networkDiagnostics.model

import com.instabug.library.util.DateProvider
import org.json.JSONObject
import java.util.Date

/** The SDK's own requests of one day: how many succeeded and how many failed. */
data class RequestCounts(
    val date: Date = DateProvider.currentDate(),
    val succeededRequests: Int = 0,
    val failedRequests: Int = 0,
)

/** Today's counts, still growing, and the last full day's counts, to be delivered. */
data class NetworkDiagnosticsWrapper(val activeCounts: RequestCounts, val dailyCounts: RequestCounts)

/** The app's callback, told of a day on which most of the SDK's requests failed. */
fun interface NetworkDiagnosticsCallback {
    fun onReady(date: String, totalRequestCount: Int, failedRequestCount: Int)
}

object NetworkDiagnosticsUtils {
    /**
     * Sums the two counters; for example, 7 succeeded and 3 failed give 10.
     */
    @JvmStatic
    fun totalRequests(counts: RequestCounts): Int = counts.succeededRequests + counts.failedRequests
}

object NetworkDiagnosticsWrapperSerializer {
    /**
     * Storing date.time keeps the exact instant, so a serialize and deserialize round trip gives
     * equal counts.
     */
    private fun RequestCounts.toJson() = JSONObject()
        .put("date", date.time).put("succeeded", succeededRequests).put("failed", failedRequests)

    private fun JSONObject.toCounts() = RequestCounts(Date(getLong("date")), getInt("succeeded"), getInt("failed"))

    @JvmStatic
    fun serialize(wrapper: NetworkDiagnosticsWrapper): String =
        JSONObject().put("active", wrapper.activeCounts.toJson()).put("daily", wrapper.dailyCounts.toJson()).toString()

    /** The wrapper, or null for text that isn't one (such as the empty default). */
    @JvmStatic
    fun deserialize(text: String): NetworkDiagnosticsWrapper? = runCatching {
        // getJSONObject, getLong and getInt throw on a missing or mistyped key; runCatching turns
        // that, or malformed text, into null.
        val json = JSONObject(text)
        NetworkDiagnosticsWrapper(json.getJSONObject("active").toCounts(), json.getJSONObject("daily").toCounts())
    }.getOrNull()
}
