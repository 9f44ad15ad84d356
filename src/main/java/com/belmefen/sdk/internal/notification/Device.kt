package com.belmefen.sdk.internal.notification

/** The device's shared state is the [DeviceIdProvider]. */
typealias Device = DeviceIdProvider
