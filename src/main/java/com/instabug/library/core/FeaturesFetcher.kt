package com.instabug.library.core

import com.instabug.early_crash.di.EarlyCrashLocator
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.networkv2.NetworkManager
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
    @JvmStatic
    fun fetch() {
        val request = Request.Builder().endpoint("/features").method("GET").build()
        NetworkManager().doRequest("CORE", 1, request, object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) {
                onFeaturesFetched(response?.responseBody as? String ?: return)
            }

            override fun onFailed(error: Throwable?) {
                InstabugSDKLogger.e("IBG-Core", "Features fetch failed: ${error?.message}", error)
            }
        })
    }

    @JvmStatic
    fun onFeaturesFetched(response: String) {
        runCatching {
            FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler().handleResponse(JSONObject(response))
        }.onFailure { InstabugSDKLogger.e("IBG-Core", "Features response can't be read: ${it.message}", it) }
        EarlyCrashLocator.commonsConfigurations.onFeaturesFetched(response)
        EarlyCrashLocator.createSyncTask().invoke()
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched(response))
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Features)
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.NetworkActivated)
    }
}
