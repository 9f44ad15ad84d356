/*
 * Applies the "feature_flags" section of a features response. A missing section or field falls
 * back to mode 2 and limit 200. Mode 0 clears all stored flags before recording the mode, and any
 * other mode is recorded first and then the store is trimmed.
 */
package com.instabug.library.featuresflags.configs

import com.instabug.library.featuresflags.managers.FeatureFlagsManager
import org.json.JSONObject

internal class DefaultConfigsHandler(
    private val featureFlagsConfigsProvider: FeatureFlagsConfigsProvider,
    private val featureFlagsManager: FeatureFlagsManager
) : FeatureFlagsConfigsHandler {
    override fun handleResponse(featuresResponse: JSONObject) {
        val featureFlagsConfiguration = featuresResponse.optJSONObject("feature_flags")
        val mode = featureFlagsConfiguration?.optInt("mode", 2)
            ?: 2

        // The limit is set before either branch, so the manager's clearAll or trimStore runs after
        // the new limit is already in place.
        featureFlagsConfigsProvider.storeLimit = featureFlagsConfiguration?.optInt("limit", 200)
            ?: 200

        // Mode 0 means the feature is disabled
        if (mode == 0) {
            // Stored flags are cleared before the disabled mode is stored.
            featureFlagsManager.clearAll()
            featureFlagsConfigsProvider.mode = mode
        } else {
            featureFlagsConfigsProvider.mode = mode
            featureFlagsManager.trimStore()
        }
    }
}
