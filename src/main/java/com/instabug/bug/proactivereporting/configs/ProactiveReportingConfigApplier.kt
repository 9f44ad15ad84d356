/*
 * Copies the proactive reporting settings from a config JSON object into the provider, which is
 * looked up from the service locator each time it is used.
 */
package com.instabug.bug.proactivereporting.configs

import com.instabug.bug.di.BugServiceLocator
import org.json.JSONObject

internal object ProactiveReportingConfigApplier : ProactiveReportingConfigHandler {
    /**
     * A getter rather than a stored value, so every access returns whatever provider the locator
     * currently holds.
     */
    private val configsProvider: ProactiveReportingConfigProvider
        get() = BugServiceLocator.getProactiveReportingConfigProvider()

    override fun handle(json: JSONObject?) {
        // A null object leaves every setting unchanged.
        if (json != null) {
            // Each key pair holds the JSON key first and the fallback value second, used when the
            // key is absent or of the wrong type.
            configsProvider.isEnabled =
                json.optBoolean(
                    ProactiveReportingKeys.enabledKey().first,
                    ProactiveReportingKeys.enabledKey().second,
                )
            configsProvider.isPromptEnabled =
                json.optBoolean(
                    ProactiveReportingKeys.promptEnabledKey().first,
                    ProactiveReportingKeys.promptEnabledKey().second,
                )
            // Delay and interval are stored in seconds; the reporter converts them to milliseconds
            // when it uses them.
            configsProvider.delaySeconds =
                json.optLong(
                    ProactiveReportingKeys.delayKey().first,
                    ProactiveReportingKeys.delayKey().second.toLong(),
                )
            configsProvider.intervalSeconds =
                json.optLong(
                    ProactiveReportingKeys.intervalKey().first,
                    ProactiveReportingKeys.intervalKey().second.toLong(),
                )
        }
    }
}
