package com.instabug.early_crash.network

import com.instabug.commons.logging.logError
import com.instabug.library.factory.ParameterizedFactory
import com.instabug.library.featuresflags.HelperMethods
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.featuresflags.mappers.featuresFlagsAsJson
import com.instabug.library.networkv2.request.AppTokenProvider
import com.instabug.library.networkv2.request.Request
import com.instabug.library.settings.SettingsManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Creates network request for sending early crash info.
 */
internal class EarlyCrashRequestFactory(
    private val settingsManager: SettingsManager,
): ParameterizedFactory<JSONObject, Request?> {

    /**
     * Returns null when neither the payload nor the settings hold a token. create then builds no
     * request.
     */
    private fun resolveAppToken(jsonObject: JSONObject): AppTokenProvider? {
        // The token stored in the crash payload takes precedence over the early app token.
        val appToken = jsonObject.getStringOrNull("application_token")
            ?: settingsManager.earlyAppToken

        return if (appToken != null) {
            createTokenProvider(appToken)
        } else {
            // Without a token the request cannot be sent, so it is logged and skipped.
            logError("Early crash request factory cannot resolve Instabug SDK app token")
            null
        }
    }

    /**
     * Applies feature flag data according to the current features flags mode.
     * Failures are ignored.
     */
    private fun applyFeatureFlags(jsonObject: JSONObject) {
        runCatching {
            // Mode 2 falls through to the code after this when; modes 0 and 1 and any unknown mode
            // leave from inside it.
            when (FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().mode) {
                0 -> {
                    // Don't send the "ff" field.
                    jsonObject.remove("ff")
                    return
                }
                1 -> {
                    // Format the contents of "ff".
                    val flags = jsonObject.getJSONArray("ff")
                    jsonObject.put("ff", featuresFlagsAsJson(flags))
                    return
                }
                2 -> {
                    // Move the formatted contents of "ff" into "experiments".
                }
                else -> return
            }

            // A missing "ff" or "experiments" array starts out empty instead of failing.
            val featureFlags = runCatching { jsonObject.getJSONArray("ff") }.getOrElse { JSONArray() }
            val experiments = runCatching { jsonObject.getJSONArray("experiments") }.getOrElse { JSONArray() }

            // If one entry fails to format, the whole step is dropped: "experiments" is not
            // written and "ff" is left as it was. Entries already added to a fetched array stay in
            // it.
            runCatching {
                val totalExperiments = featureFlags.length()
                (0 until totalExperiments).forEach { i ->
                    val ff = featureFlags.getJSONObject(i)
                    experiments.put(HelperMethods.formatFeaturesFlagList(ff))
                }
                jsonObject.put("experiments", experiments)
                jsonObject.remove("ff")
            }
        }
    }

    private fun JSONObject.getStringOrNull(key: String) = runCatching { getString(key) }.getOrNull()

    override fun create(type: JSONObject): Request? {
        val appToken = resolveAppToken(type)
        return appToken?.let { token ->
            applyFeatureFlags(type)
            Request.Builder()
                .endpoint("/crashes")
                .method("POST")
                .tokenProvider(token)
                .setRequestBodyJsonObject(type)
                .build()
        }
    }

    // An AppTokenProvider that always returns the same token.
    private fun createTokenProvider(token: String): AppTokenProvider {
        return object : AppTokenProvider {
            override fun getAppToken(): String = token
        }
    }
}
