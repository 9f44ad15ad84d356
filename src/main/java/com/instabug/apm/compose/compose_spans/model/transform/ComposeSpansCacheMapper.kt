/*
 * Turns a composable's captures into a cache model whose spans field holds a JSON array of up to
 * three spans. A model missing any capture maps to null, so only fully filled models get cached.
 * Each span pairs a start and an end capture. It records the start timestamp in microseconds and
 * the nanosecond difference converted to microseconds.
 */
package com.instabug.apm.compose.compose_spans.model.transform

import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel
import com.instabug.apm.compose.compose_spans.model.ComposeSpansModel
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ComposeSpansCacheMapper : Mapper<ComposeSpansModel, ComposeSpansCacheModel?> {

    override fun map(from: ComposeSpansModel): ComposeSpansCacheModel? {
        if (!from.isComplete()) return null

        val spansArray = buildSpansArray(from.captures)
        return ComposeSpansCacheModel(
            name = from.composableName,
            spansJsonString = spansArray.toString()
        )
    }

    // Captures are stored as start/end pairs: composition (0, 1), measuring and layout (2, 3), rendering (4, 5)
    private fun buildSpansArray(captures: Array<EventTimeMetricCapture?>): JSONArray {
        val result = JSONArray()

        buildSpanObject(captures, "composition", 0, 1)
            ?.let(result::put)
        buildSpanObject(captures, "measuringAndLayout", 2, 3)
            ?.let(result::put)
        buildSpanObject(captures, "rendering", 4, 5)
            ?.let(result::put)

        return result
    }

    private fun buildSpanObject(
        captures: Array<EventTimeMetricCapture?>,
        name: String,
        startEventId: Int,
        endEventId: Int,
    ): JSONObject? {
        // A missing start or end drops that span from the array rather than failing.
        val start = captures[startEventId] ?: return null
        val end = captures[endEventId] ?: return null
        return JSONObject().apply {
            put("n", name)
            put("st", start.timeStampMicro)
            // Example: nanoTimes 1,000,000 and 3,500,000 give dmus 2500; TimeUnit conversion
            // truncates any sub-microsecond remainder.
            put("dmus", TimeUnit.NANOSECONDS.toMicros(end.nanoTime - start.nanoTime))
        }
    }
}
