/*
 * Answers whether a named API of a feature may be used. It does this either on the calling thread
 * or on the APM background executor, where the answer goes to a callback. Only the screen_loading
 * feature is recognised, and every other feature reports false.
 */
package com.instabug.apm.configuration.cp

import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator

internal object FeatureAvailabilityChecker {

    fun isFeatureAvailable(feature: String, apiName: String): Boolean {
        return isApiAvailable(feature, apiName)
    }

    fun checkFeatureAvailable(
        feature: String,
        apiName: String,
        callback: FeatureAvailabilityCallback
    ) {
        ApmDependencies.getBackgroundExecutor().execute {
            val isApiAvailable = isApiAvailable(feature, apiName)
            // The callback runs on the background executor's thread, not the caller's.
            callback.invoke(isApiAvailable)
        }
    }

    private fun isApiAvailable(feature: String, apiName: String): Boolean {
        return when (feature) {
            "screen_loading" -> {
                // A missing manager yields false through the null-safe comparison with true.
                ScreenLoadingServiceLocator.getManager()?.isApiAvailable(apiName) == true
            }
            else -> false
        }
    }
}
