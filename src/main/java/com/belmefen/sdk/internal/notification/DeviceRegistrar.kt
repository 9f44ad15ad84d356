package com.belmefen.sdk.internal.notification

import android.util.Log
import androidx.appcompat.R
import androidx.media3.common.Rating
import com.belmefen.sdk.internal.tasks.SuspendCallback

/**
 * Used as a suspend callback, so registration can run as a chained task.
 */
object DeviceRegistrar : SuspendCallback<Unit> {

    override suspend fun invoke(value: Unit) {
        registerDevice()
    }
    suspend fun registerDevice() {
        // These two calls run before the device ID is read.
        Rating.b()
        R.string.b()
        val deviceId = DeviceIdProvider.getDeviceId()
        Log.d("Larkspur", "Device Registered with Larkspur: $deviceId")
    }
}
