/*
 * Passes one features response to every provided handler in list order. Each provider is invoked
 * on every call, a null handler is skipped, and a handler that throws is reported without stopping
 * the handlers after it.
 */
package com.instabug.library.featuresflags.configs

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.servicelocator.Provider
import org.json.JSONObject

class CompositeConfigsHandler(
    private val configurationHandlerProviders: List<Provider<FeatureFlagsConfigsHandler?>>
) : FeatureFlagsConfigsHandler {
    override fun handleResponse(featuresResponse: JSONObject) {
        configurationHandlerProviders.forEach { provider ->
            runCatching {
                provider.invoked()?.handleResponse(featuresResponse)
            }.onFailure { throwable ->
                IBGDiagnostics.reportNonFatalAndLog(throwable, throwable.message.toString(), "IBG-Core")
            }
        }
    }
}
