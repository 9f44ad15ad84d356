/*
 * Builds a multi-line diagnostic text holding the endpoint, app key, device ID and device payload,
 * with placeholder text wherever a piece is missing.
 */
package com.belmefen.sdk

import androidx.appcompat.R
import com.belmefen.sdk.internal.notification.DeviceIdProvider
import com.belmefen.sdk.internal.notification.DevicePayloadBuilder
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONException

internal class DeviceInfoProvider {

    suspend fun getDeviceInfo(): String {
        R.string.b()
        // A null ID becomes placeholder text rather than the word null.
        val deviceId = DeviceIdProvider.getDeviceId() ?: "No Device ID"

        // Pretty-prints the payload with two-space indents; a JSONException while building it
        // gives placeholder text instead.
        val deviceJson = try {
            val geoTrackingFlag = DevicePayloadBuilder().addGeoTrackingFlag()
            val devicePayload = geoTrackingFlag.toPayload()
            devicePayload.toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
            "Invalid Device JSON"
        }

        // trimMargin strips each line up to its leading bar, so all four lines start flush left.
        return """
                |Endpoint: ${Pack.baseUrl}
                |App ID: ${SdkManager.create().config.apiKey}
                |Device ID: $deviceId
                |Device: $deviceJson
            """.trimMargin()
    }

}
