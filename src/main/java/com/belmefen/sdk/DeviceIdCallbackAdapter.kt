/*
 * Adapts a callback that ignores its argument, so that it answers the optional handler with the
 * current device ID.
 */
package com.belmefen.sdk

import com.belmefen.sdk.internal.notification.DeviceIdProvider
import com.belmefen.sdk.internal.tasks.SuspendCallback

internal class DeviceIdCallbackAdapter(private val callback: Marigold.MarigoldHandler<String?>?) : SuspendCallback<Any?> {

    override suspend fun invoke(value: Any?) {
        callback?.onSuccess(DeviceIdProvider.getDeviceId())
    }
}
