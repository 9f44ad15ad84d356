/*
 * Copies the id and token from the response's "device" object into the given provider and returns
 * that same provider. A JSONException is only logged, so anything set before the failure stays in
 * place.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

internal class DeviceParser {
    suspend fun parseDevice(provider: DeviceIdProvider, response: JSONObject): DeviceIdProvider {
      try {
        val deviceJson = response.getJSONObject("device")

        // When a key is absent, its setter is not called and the provider keeps its earlier value.
        if (deviceJson.has("id")) {
          val id = deviceJson.getString("id")
          provider.setDeviceId(id)
        }

        if (deviceJson.has("token")) {
          // An explicit JSON null is passed on as null, because getString would return the text
          // "null" instead.
          val token =
              if (deviceJson.isNull("token")) null else deviceJson.getString("token")

          provider.saveToken(token)
        }
      } catch (error: JSONException) {
        Log.e("Marigold", "Failed to build device from JSON: $error")
      }

      return provider
    }
}
