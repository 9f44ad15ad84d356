package com.belmefen.sdk.internal.notification

/**
 * keyString is not stored; apiKey starts empty until set.
 */
class SdkConfig(keyString: String) {

    /** Current active region */
    var region: IntegrationType = IntegrationType.SAILTHRU

    /** Base URL for API requests */
    var url: String = "https://devices.pushservice.example"

    /** API key */
    var apiKey: String = ""

}
