/*
 * Reads the early-capture flag from a configuration JSON string and stores it through the config
 * provider, with false when the key is absent. A null config is ignored, and parse errors caught
 * by runCatching go to runOrReportError with a message.
 */
package com.instabug.early_crash.configurations

import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.logging.runOrReportError
import org.json.JSONObject

internal class EarlyCrashConfigurationHandler(private val configProvider: EarlyCrashConfigProvider) :
    ConfigurationsListener {
    override fun reset() = Unit

    override fun parseConfig(config: String?) {
        config?.let {
            runCatching {
                JSONObject(it).optBoolean(
                    EarlyCrashPreferences.KEY_EARLY_CAPTURE_ENABLED,
                    false
                ).also(configProvider::setEarlyCaptureEnabled)
            }
        }.runOrReportError("Error while parsing early crashes config")

    }
}
