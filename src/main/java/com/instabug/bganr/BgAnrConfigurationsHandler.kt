/*
 * Reads background-ANR availability from a features JSON string and writes it into the given
 * settings; refreshConfigurations does nothing.
 */
package com.instabug.bganr

import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONObject

internal class BgAnrConfigurationsHandler(
    private val provider: BgAnrSettings
) : ConfigurationsListener {

    override fun refreshConfigurations() {}

    override fun handleFeatures(features: String?) {
        try {
            // A null string or a missing crashes object ends the call quietly, leaving the stored
            // availability unchanged.
            val crashesFeatures = JSONObject(features ?: return).optJSONObject("crashes") ?: return
            // Availability changes only when the bg_anr key is present; optBoolean gives false for
            // a value it cannot read as a boolean.
            if (crashesFeatures.has("bg_anr")) {
                provider.isAvailable = crashesFeatures.optBoolean("bg_anr")
            }
        } catch (t: Throwable) {
            // Malformed JSON is caught here, reported as a non-fatal and logged instead of
            // propagating.
            val message = "Something went wrong while parsing BG ANRs configurations from features response"
            IBGDiagnostics.reportNonFatal(t, message)
            InstabugSDKLogger.e("IBG-CR", message, t)
        }
    }
}
