/*
 * Reads the "composables" object from the APM configuration JSON and writes its values into the
 * provider. A null config changes nothing, and a config without the key resets the provider. A
 * disabled feature stores the flag and then resets. An enabled feature also stores the layout flag
 * and both limits. Any throwable is caught, reported as a non-fatal and logged, so parsing never
 * propagates errors.
 */
package com.instabug.apm.compose.compose_spans.configuration

import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.logger.APMLogger
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONObject

internal class ComposeSpansConfigurationParser(
    private val composeConfigurationProvider: ComposeSpansConfigurationProvider,
) : ConfigurationParser {

    override fun reset() {
        composeConfigurationProvider.reset()
    }

    override fun parse(config: JSONObject?) {
        try {
            // A null config leaves the current settings in place; only a non-null config without
            // the key triggers a reset.
            if (config != null) {
                if (config.has("composables")) {
                    // compose spans feature
                    parseComposables(config)
                } else {
                    resetOnNullConfig()
                }
            }
        } catch (e: Throwable) {
            // Uses an empty string when the throwable has no message, so reporting and logging
            // still receive text.
            val message = e.message.orEmpty()
            IBGDiagnostics.reportNonFatal(e, message)
            InstabugSDKLogger.e("IBG-Core", message, e)
        }
    }

    private fun parseComposables(config: JSONObject) {
        // If "composables" exists but is not a JSON object, optJSONObject gives null and nothing
        // is set or reset.
        config.optJSONObject("composables")?.let { composables ->
            composables.optBoolean("enabled", false).let { isEnabled ->
                composeConfigurationProvider.setFeatureEnabled(isEnabled)
                // if the feature is disabled, reset the configuration
                if (isEnabled.not()) {
                    // The false flag stored just above is cleared again by this reset along with
                    // the other properties.
                    reset()
                } else {
                    parseComposeConfigurationsIfExists(composables)
                }
            }
        }
    }

    private fun parseComposeConfigurationsIfExists(config: JSONObject) {
        composeConfigurationProvider.setComposeCustomLayoutBEEnabled(
            config.optBoolean("custom_ibg_compose_layout_enabled", true)
        )
        // optInt falls back to the default when the key is missing or not numeric; values are not
        // range-checked here, and limitApplier constrains them only when they are read.
        composeConfigurationProvider.setRequestLimit(config.optInt("limit_per_request", 200))
        composeConfigurationProvider.setStoreLimit(config.optInt("store_limit", 1000))
    }

    private fun resetOnNullConfig() {
        APMLogger.logSDKProtected("Can't parse compose spans configurations, object is null.")
        reset()
    }
}
