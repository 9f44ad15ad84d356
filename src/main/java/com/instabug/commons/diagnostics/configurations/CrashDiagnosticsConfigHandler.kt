/*
 * Parses a fetched features response and, when it contains a crashes.exit_info object, stores that
 * object's enabled flag through the diagnostics config provider.
 */
package com.instabug.commons.diagnostics.configurations

import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.logging.runOrReportError
import org.json.JSONObject

internal class CrashDiagnosticsConfigHandler : ConfigurationsListener {
    override fun handleLocalChange() {
        // ignored
    }

    override fun handleConfiguration(response: String?) {
        runCatching {
            // A null response returns early with no change, and malformed JSON is caught and
            // passed to runOrReportError.
            val body = JSONObject(response ?: return)

            val exitInfo = body.optJSONObject("crashes")
                ?.optJSONObject("exit_info")

            // An absent block leaves the setting untouched, while a block without an enabled field
            // turns it off because optBoolean defaults to false.
            if (exitInfo != null) {
                setExitInfoEnabled(exitInfo.optBoolean("enabled"))
            }
        }.runOrReportError("Something went wrong parsing crash diagnostics response")
    }

    private fun setExitInfoEnabled(enabled: Boolean) {
        DiagnosticsLocator.getConfigProvider().setEnabled(enabled)
    }
}
