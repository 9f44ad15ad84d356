/*
 * Sends the given vars to the server for this device, wrapped as {"vars": vars}, after resolving
 * the device id through the base class.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.network.Pack
import org.json.JSONObject

class UpdateVarsRequest(
    @JvmField val vars: JSONObject,
) : BaseRequest() {
    override suspend fun performRequest() {
        val build =
            JSONObject().apply {
                put("vars", vars)
            }
        val api = Pack.apiClient()

        val deviceId = resolveDeviceId()
        api.api.updateVars(
            deviceId = deviceId,
            varsJson = build,
        )
    }
}
