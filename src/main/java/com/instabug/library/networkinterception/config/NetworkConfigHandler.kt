/*
 * Applies the network_config section of a fetched feature-flags response to the interception
 * configuration provider. When that section is absent, the provider is reset instead. In both
 * cases onFeaturesFetched is then called on the cross-platform provider.
 */
package com.instabug.library.networkinterception.config

import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsHandler
import com.instabug.library.internal.crossplatform.CPConfigurationsProvider
import org.json.JSONObject

internal class NetworkConfigHandler(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val cpConfigurationsProvider: CPConfigurationsProvider,
) : FeatureFlagsConfigsHandler {
    override fun handleResponse(featuresResponse: JSONObject) {
        // applyNetworkConfig returns Unit, which is never null, so the reset branch runs only when
        // network_config is missing or is not a JSON object.
        featuresResponse
            .optJSONObject(NETWORK_CONFIG)
            ?.applyNetworkConfig() ?: configurationProvider.reset()

        cpConfigurationsProvider.onFeaturesFetched()
    }

    private fun JSONObject.applyNetworkConfig() {
        // Missing keys fall back to 0.0 and false, so a present but empty section overwrites the
        // stored values instead of keeping them.
        val w3CAvailability = optDouble(W3CC_EXTERNAL_TRACE_ID_ENABLED, 0.0)
        configurationProvider.setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(
            w3CAvailability
        )
        val generatedHeaderAvailability = optBoolean(W3_GENERATED_HEADER, false)
        configurationProvider.isAttachingGeneratedW3CExternalTraceIdFeatureAvailable =
            generatedHeaderAvailability
        val capturedHeaderAvailability = optBoolean(W3_CAUGHT_HEADER, false)
        configurationProvider.isAttachingCapturedW3CExternalTraceIdFeatureAvailable =
            capturedHeaderAvailability
    }

    private companion object {
        const val NETWORK_CONFIG = "network_config"
        const val W3CC_EXTERNAL_TRACE_ID_ENABLED = "w3c_external_trace_id_enabled"
        const val W3_GENERATED_HEADER = "w3c_generated_header"
        const val W3_CAUGHT_HEADER = "w3c_caught_header"
    }
}
