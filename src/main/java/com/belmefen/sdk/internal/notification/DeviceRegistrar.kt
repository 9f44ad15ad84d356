/*
 * Acts as a suspend callback that registers the device by reading its ID and writing it to the
 * debug log.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import androidx.appcompat.R
import com.belmefen.sdk.internal.tasks.SuspendCallback

object DeviceRegistrar : SuspendCallback<Unit> {

    /**
     * The Unit argument is ignored.
     */
    override suspend fun invoke(value: Unit) {
        registerDevice()
    }
    suspend fun registerDevice() {
        // This call runs before the device ID is read.
        R.string.b()
        val deviceId = DeviceIdProvider.getDeviceId()
        Log.d("Larkspur", "Device Registered with Larkspur: $deviceId")
    }
}
