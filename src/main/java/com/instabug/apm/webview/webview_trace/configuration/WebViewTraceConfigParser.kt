/*
 * Reads the ui.webviews object from the APM configuration JSON and writes its flag and limits into
 * a WebViewConfigurations store. A missing object or a false enabled flag resets the store
 * instead.
 */
package com.instabug.apm.webview.webview_trace.configuration

import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.logger.APMLogger
import com.instabug.library.diagnostics.IBGDiagnostics
import org.json.JSONObject

class WebViewTraceConfigParser(private val configurationProvider: WebViewConfigurations) :
    ConfigurationParser {

    override fun parse(JSON: JSONObject?) {
        // A null JSON, or a missing "ui" or "webviews" key, takes the null branch, which logs and
        // resets.
        val config = JSON?.optJSONObject("ui")?.optJSONObject("webviews") ?: return handleNullConfig()
        // Errors raised while writing values are reported as non-fatal and are not rethrown, so
        // values written before the failure stay in place.
        runCatching {
            parseWebViewsConfig(config)
        }.onFailure {
            IBGDiagnostics.reportNonFatalAndLog(it, it.message.orEmpty(), "IBG-Core")
        }
    }

    private fun handleNullConfig() {
        APMLogger.logSDKProtected("Can't parse WebViews configurations, object is null.")
        reset()
    }

    private fun parseWebViewsConfig(config: JSONObject) {
        val isEnabled = config.optBoolean("enabled", false)
        configurationProvider.featureEnabled = isEnabled

        if (isEnabled) {
            applyLimits(config)
        } else {
            reset()
        }
    }

    private fun applyLimits(config: JSONObject) {
        // Absent keys fall back to the same defaults as WebViewTraceConfiguration; for example,
        // with no "limit_per_request" key, requestLimit is set to 200.
        configurationProvider.requestLimit = config.optInt("limit_per_request", 200)
        configurationProvider.storeLimit = config.optInt("store_limit", 1000)
        configurationProvider.maxCallbackThresholdMs = config.optInt("max_callback_threshold_ms", 2000)
        configurationProvider.partialViewEnabled = config.optBoolean("partial_enabled", false)
        // optDouble reads a Double, which is narrowed to the Float the store holds.
        configurationProvider.partialViewPercentage = config.optDouble("partial_percentage", 0.75).toFloat()
    }

    override fun reset() {
        configurationProvider.reset()
    }
}
