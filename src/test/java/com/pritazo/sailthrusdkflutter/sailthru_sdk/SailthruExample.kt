/*
 * Runs thirteen plugin methods in a fixed order through Sailthru.call and prints each reply
 * instead of asserting. It then waits for a session upload and prints what the server received
 * under each of seven kinds.
 */
package com.pritazo.sailthrusdkflutter.sailthru_sdk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Example: the device-API stand-in, the SDK started as the app starts it, and the Dart side calling
 * the plugin; prints each reply and what the server received.
 */
@RunWith(RobolectricTestRunner::class)
class SailthruExample {
    @Test
    fun example() = Sailthru().use { dart ->
        val item = mapOf("quantity" to 1, "title" to "Hat", "price" to 1500, "id" to "sku-9", "url" to "https://shop.example/hat")
        // Arguments take three shapes: a list for positional values, a map for named ones, or a
        // bare value or null. startEngine gets the same key that Sailthru already started the SDK
        // with.
        for ((method, arguments) in listOf(
            "startEngine" to listOf(dart.sdkKey), "getDeviceId" to null, "setUserId" to "user-1",
            "setUserEmail" to "user-1@shop.example", "setProfileAttributes" to mapOf("tier" to "gold"),
            "getProfileAttributes" to null, "logEvent" to listOf("viewed_hat", mapOf("sku" to "sku-9")),
            "logAbandonedCart" to mapOf("purchaseItems" to listOf(item)), "updateLocation" to listOf(48.85, 2.35),
            "setGeoIPTrackingEnabled" to false, "syncNotificationSettings" to null, "enableAutoAnalytics" to null,
            "clearDeviceData" to null,
        )) println("$method -> ${dart.call(method, arguments)}")
        // The result of waitFor is ignored, so after 15 s without a session the lists are printed
        // anyway, possibly empty.
        dart.waitFor(15_000) { dart.server.received("sessions").isNotEmpty() }
        for (kind in listOf("devices", "device", "vars", "purchase", "locations", "sessions", "registration")) {
            println("server $kind: ${dart.server.received(kind)}")
        }
    }
}
