package com.belmefen.sdk.internal.device

import com.belmefen.sdk.Marigold
import com.belmefen.sdk.internal.notification.DeviceIdProvider
import com.belmefen.sdk.internal.tasks.SuspendCallback

/**
 * Callback receiving a device token.
 * Compares the received token to the stored token and hands it to [Marigold.setDeviceToken] if they differ.
 */
class DeviceTokenUpdater(val registry: DeviceIdProvider) : SuspendCallback<Any?> {

    override suspend fun invoke(value: Any?) {
        // The cast throws ClassCastException if the callback delivers a non-String value; null
        // passes through.
        updateDeviceToken(value as String?)
    }

    suspend fun updateDeviceToken(token: String?) {
        // Null or empty tokens are ignored, so a stored token is never cleared from here.
        if (token.isNullOrEmpty()) return
        val storedToken = registry.getStoredToken()
        if (token != storedToken) {
            Marigold.setDeviceToken(token)
        }
    }
}
