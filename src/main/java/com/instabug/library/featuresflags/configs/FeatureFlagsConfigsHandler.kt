/*
 * Implementations receive the whole features JSON object in a single call.
 */
package com.instabug.library.featuresflags.configs

import org.json.JSONObject

/** Applies the backend's features response. */
interface FeatureFlagsConfigsHandler {
    fun handleResponse(featuresResponse: JSONObject)
}
