/*
 * Plain holder of a device id, an optional token and an Int notifications_enabled value.
 */
package com.belmefen.sdk.internal.events

data class DeviceData(
    val device_id: String,
    val token: String?,
    val notifications_enabled: Int
)
