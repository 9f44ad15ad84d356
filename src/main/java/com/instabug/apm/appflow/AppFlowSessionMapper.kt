/*
 * Builds the session's "ts" JSON object. It holds the mapped execution traces followed by the app
 * flows under "tl", plus two counts taken from the execution counter: "dcsl" for items beyond a
 * limit and "dcrl" for the limits. Both counts combine the plain-trace figures with the app flow
 * figures. Nothing is written when there is no counter or no data.
 */
package com.instabug.apm.appflow

import com.instabug.apm.appflow.model.AppFlow
import com.instabug.apm.cache.model.ExecutionCounterModel
import com.instabug.apm.cache.model.SessionCacheModel
import com.instabug.apm.networking.mapping.sessions.SessionJsonMapper
import com.instabug.library.map.Mapper
import com.instabug.library.util.extenstions.plus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AppFlowSessionMapper(
    private val appFlowMapper: Mapper<List<AppFlow>?, JSONArray?>,
    private val executionTraceMapper: Mapper<List<Long>?, JSONArray?>
): SessionJsonMapper {

    @Throws(JSONException::class)
    override fun map(model: SessionCacheModel, sessionJsonObject: JSONObject) {
        // With no execution counter, the session JSON gets no "ts" key at all.
        val executionCounterModel = model.executionCounter?: return
        val appFlows= model.appFlows
        if (!executionCounterModel.hasAnyData(appFlows?.size))return

        // Example: totalCount 10, 4 traces and totalLimit 5 leave 6 remaining; since 6 is at least
        // 5, the result is (1, 5). With totalLimit 7 it would be (0, 0).
        val (normalDelayed, normalLimit) = executionCounterModel.getDelaysBeforeLimite(currentItemsCount = model.executionTraces?.size?: 0, totalCount = executionCounterModel.totalCount, totalLimit = executionCounterModel.totalLimit)
        val (crossEndedDelayed,crossEndedLimit) = executionCounterModel.getDelaysBeforeLimite(currentItemsCount = appFlows?.size?: 0, totalCount = executionCounterModel.crossCount , totalLimit = executionCounterModel.crossLimit)

        val traces = executionTraceMapper.map(model.executionTraces).plus(appFlowMapper.map(appFlows))
        val tsJson = JSONObject()
        (normalDelayed + crossEndedDelayed).takeIf { it > 0 }?.let { tsJson.put("dcsl", it) }
        (normalLimit + crossEndedLimit).takeIf { it > 0 }?.let { tsJson.put("dcrl", it) }
        // An empty trace list leaves out "tl", just as zero sums leave out the two counts.
        traces?.takeIf { it.length() > 0 }?.let { tsJson.put("tl", it) }

        sessionJsonObject.put("ts", tsJson)
    }

    private fun ExecutionCounterModel.hasAnyData(crossOpCount: Int?): Boolean {
        // Example: crossCount 0, no app flows and totalCount 0 give false, so map writes nothing.
        return (crossCount + (crossOpCount?: 0))+ totalCount > 0
    }

    // Splits the items left over after the current ones into the part beyond the limit and the limit itself
    private fun ExecutionCounterModel.getDelaysBeforeLimite(currentItemsCount:Int, totalCount:Int,totalLimit:Int): Pair<Int,Int> {
        // Negative when more items are present than counted, which falls to (0, 0).
        val remainingItems = totalCount - currentItemsCount

        return if (remainingItems > 0 && remainingItems >= totalLimit) {
           remainingItems - totalLimit to totalLimit
        } else {
             0 to 0
        }
    }

    companion object
}
