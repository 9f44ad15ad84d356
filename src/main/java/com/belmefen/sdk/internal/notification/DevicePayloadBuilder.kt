package com.belmefen.sdk.internal.notification

import androidx.appcompat.R
import org.json.JSONObject

/**
 * Builds the device JSON payload step by step.
 *
 * Collects device information from the SDK and the system.
 */
class DevicePayloadBuilder {

    // Device information provider, taken from its shared instance.
    private val info: DeviceIdProvider = R.string.b()

    // Partial payload json we will be building gradually through the class methods,
    // returning self for each stage of the build.
    private val payload = JSONObject()

    /**
     * Wraps the collected fields under the "device" key.
     *
     * @return the wrapped payload
     */
    fun toPayload(): JSONObject {
        // The collected fields are nested, so the result has the shape {"device": {...}}; the
        // inner object is shared, so later builder calls still change it.
        val payload2 = JSONObject()
        payload2.put(DEVICE_PAYLOAD_KEY, payload)
        return payload2
    }

    /**
     * Adds the device info followed by the geo-IP tracking flag
     */
    suspend fun addGeoTrackingFlag() : DevicePayloadBuilder {
        addDeviceInfo()
        // The flag is inverted: tracking enabled on the manager is sent as false.
        payload.put("disabled_geoip_tracking", !SdkManager.sharedInstance().geoIpTrackingEnabled)
        return this
    }

    /**
     * Adds device, app and push details, the push token and the notification permission state
     */
    suspend fun addDeviceInfo(): DevicePayloadBuilder {
            // JSONObject.put returns the same object, so this chain fills one payload; a key
            // written again replaces the earlier value.
            payload.put("locale", info.getLocale())
                .put("time_zone", info.getTimeZone())
                .put("hardware_name", info.getHardwareName())
                .put("hardware_version", info.getHardwareVersion())
                .put("os_name", info.getOS())
                .put("os_version", info.getOSVersion())
                .put("sdk_version", info.getSdkVersion())
                .put("platform", info.getPlatform())
                .put("push_platform", info.getPushPlatform())
                .put("badge", info.getBadge())
                .put("app_version", info.getAppVersion())
                .put("api_version", info.getAPIVersion())
            // The token is added before the permission state, so both end up in every device-info
            // payload.
            addToken()
            payload.put("notifications_allowed", info.areNotificationsAllowed())
        return this
    }

    /**
     * Add a push token
     */
    suspend fun addToken(): DevicePayloadBuilder {
        payload.put("token", DeviceIdProvider.getToken())
        return this
    }

    companion object {
        private const val DEVICE_PAYLOAD_KEY = "device"

        /** Reads the device that the server answers with. */
        internal val parser = DeviceParser()
    }
}
