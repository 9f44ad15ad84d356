/*
 * A process-wide slot for one DeviceIdProvider, null until something assigns it, and readable from
 * anywhere.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.notification.DeviceIdProvider

/** The device that the running SDK has loaded; cleared when the SDK is pointed at another server. */
object DeviceStore {
    var current: DeviceIdProvider? = null
}
