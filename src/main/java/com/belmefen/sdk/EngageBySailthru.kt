/*
 * Gates Sailthru-only use: constructing the class fails unless startEngine() has stored an API key
 * and the configured region is SAILTHRU. The static logEvent skips that check and passes its work
 * to the shared SdkManager scope, creating the manager first if none exists.
 */
package com.belmefen.sdk

import android.util.Base64
import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.notification.IntegrationType
import com.belmefen.sdk.internal.notification.LogEventCoroutine
import com.belmefen.sdk.internal.notification.SdkManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import org.json.JSONObject

class EngageBySailthru {
    init {
        val sdkConfig = SdkManager.create().config
        if (sdkConfig.apiKey.isEmpty()) {
            throw IllegalStateException("startEngine() must be called first. Make sure you're calling startEngine() from your Application's onCreate method.")
        }

        if (sdkConfig.region != IntegrationType.SAILTHRU) {
            throw IllegalArgumentException("EngageBySailthru is unavailable with provided SDK key")
        }
    }

    companion object {
        @JvmStatic
        fun logEvent(value: String, params: JSONObject?) {
            // An empty event name is dropped and nothing is launched.
            if (value.isEmpty()) return

            // Params become their JSON text, then UTF-8 bytes, then Base64 with DEFAULT flags,
            // which inserts line breaks; null params stay null.
            val base64 = params?.let {
                Base64.encode(it.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT).toString(Charsets.UTF_8)
            }

            val event = CustomEvent(value, EventSource.SOURCE_ST_MOBILE, base64)
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            val manager = SdkManager.instance!!
            manager.scope.launch(CoroutineName("log_custom_event"), block = LogEventCoroutine(manager, event, null))
        }
    }
}
