/*
 * Reads the app flow part of a JSON configuration into an AppFlowConfiguration store: it looks for
 * a traces object, writes its enabled flag, and then either copies the trace settings or calls
 * reset on the store.
 */
package com.instabug.apm.appflow.configuration

import com.instabug.anr.configuration.ErrorReporter
import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.logger.APMLogger
import org.json.JSONObject

internal class AppFlowConfigParser(private val store: AppFlowConfiguration) :
    ConfigurationParser {

    override fun reset() = store.reset()
    override fun parse(configuration: JSONObject?) {

        // A null configuration returns at once and leaves the store untouched.
        configuration ?: return

        // Any exception thrown while reading or writing values is reported under "IBG-Core"
        // instead of reaching the caller.
        runCatching {
            when (val traces: JSONObject? = configuration.takeIf { it.has("traces") }) {
                null -> handleMissingTraces()
                else -> parseTraces(traces)
            }
        }.onFailure {
            ErrorReporter.report(it, "IBG-Core")
        }
    }

    private fun handleMissingTraces() {
        APMLogger.logSDKProtected("Can't parse app flow configurations, object is null.")
        reset()
    }

    private fun parseTraceSettings(traces: JSONObject) {
        traces.run {
            store.setAttributesEnabled(optBoolean("attributes_enabled", true))
            store.setRequestLimit(optInt("limit_per_request", 200))
            store.setStoreLimit(optInt("store_limit", 1000))
            store.setAttributesStoreLimit(optInt("store_attributes_limit", 5))
            // 1000 * 60 gives a default of 60,000 ms, the same default the store uses.
            store.setIdlingTimeThresholdMs(optInt("idling_time_threshold_ms", 1000 * 60))
        }
    }

    private fun parseTraces(configuration: JSONObject) {
        val traces = configuration.optJSONObject("traces") ?: return
        val enabled = traces.optBoolean("enabled", false)
        store.setFeatureEnabled(enabled)

        // When disabled, reset clears every stored value, including the flag written just above.
        if (!enabled) {
            reset()
        } else {
            parseTraceSettings(traces)
        }
    }
}
