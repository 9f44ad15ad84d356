/*
 * Keeps only the JSON passed to the most recent add and parses it into SrAnalytics on aggregate,
 * returning null when nothing was added.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.DataAggregator
import org.json.JSONObject

internal class MonitoringDataAggregator : DataAggregator<SrAnalytics> {

    private var sessionData: JSONObject? = null

    override fun add(data: JSONObject) {
        // Each call replaces the previous record rather than merging with it.
        sessionData = data
    }

    override fun aggregate(): SrAnalytics? = sessionData?.let {
        SrAnalytics.JsonParser.parse(it)
    }
}
