package com.belmefen.sdk.internal.notification

/**
 * keyString is not stored; apiKey starts empty until set.
 */
class SdkConfig(keyString: String) {

    /** Current active region */
    var region: Region = Region.SAILTHRU

    /** Base URL for API requests */
    var baseUrl: String = "https://devices.pushservice.example"

    /** API key */
    var apiKey: String = ""

}
