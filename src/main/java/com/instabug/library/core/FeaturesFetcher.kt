/*
 * Runs one GET to the features endpoint and hands the JSON text on. The composite handler passes
 * it to the feature-flags and network-interception configuration handlers. Manual-session control,
 * session-replay settings and early-crash configuration then read it, cached early crashes are
 * synced, and two core events go to subscribers. A failed request is only logged.
 * onFeaturesFetched can also be called directly with a response string.
 */
package com.instabug.library.core

import com.instabug.early_crash.di.EarlyCrashLocator
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.featuresflags.configs.CompositeConfigsHandler
import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsHandler
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.servicelocator.Provider
import com.instabug.library.networkinterception.NetworkInterceptionServiceLocator
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.sessioncontroller.ManualSessionControl
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONObject

/**
 * Fetches the app's features from the backend when the SDK starts, and hands the response to
 * the core's handlers and, as core events, to the plugins. A fetch that worked also means the
 * network is there: cached early crashes are sent.
 */
object FeaturesFetcher {
    /** The feature-flags handler the last response went to; the locator holds it only weakly. */
    private var featureFlagsConfigsHandler: FeatureFlagsConfigsHandler? = null

    @JvmStatic
    fun fetch() {
        val request = Request.Builder().endpoint("/features").method("GET").build()
        NetworkManager().doRequest("CORE", 1, request, object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) {
                // A null response, or a body that isn't a String, returns without handling
                // anything, so no events are posted.
                onFeaturesFetched(response?.responseBody as? String ?: return)
            }

            override fun onFailed(error: Throwable?) {
                InstabugSDKLogger.e("IBG-Core", "Features fetch failed: ${error?.message}", error)
            }
        })
    }

    @JvmStatic
    fun onFeaturesFetched(response: String) {
        // A parse or handler failure here is logged and does not stop the steps below, which each
        // parse the text themselves.
        runCatching {
            CompositeConfigsHandler(
                listOf(
                    Provider { FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler().also { featureFlagsConfigsHandler = it } },
                    Provider { NetworkInterceptionServiceLocator.configurationHandler() },
                )
            ).handleResponse(JSONObject(response))
        }.onFailure { InstabugSDKLogger.e("IBG-Core", "Features response can't be read: ${it.message}", it) }
        // Failures here are swallowed without a log, and the steps below still run.
        runCatching { ManualSessionControl.instance.updateFromSettings(JSONObject(response)) }
        // Not wrapped: an exception from here on leaves onFeaturesFetched, and the later steps,
        // including both events, don't run.
        CoreServiceLocator.sessionReplayConfigurations.updateConfigs(response)
        EarlyCrashLocator.commonsConfigurations.onFeaturesFetched(response)
        EarlyCrashLocator.createSyncTask().invoke()
        // FeaturesFetched carries the raw text and is posted before NetworkActivated, so
        // subscribers see the response first.
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched(response))
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.NetworkActivated)
    }
}
