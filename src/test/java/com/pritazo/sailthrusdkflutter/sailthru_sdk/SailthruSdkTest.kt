/*
 * Checks the plugin end to end. Each test builds a fresh Sailthru (server, SDK and plugin), calls
 * methods over the channel as Dart would, and checks both the reply and what the server recorded.
 * Replies arrive as Sailthru.call renders them: "success" for a success without a value, and
 * "error: " plus the message for an error. Locations and sessions reach the server after the
 * reply, so they are waited for. device() is read straight after the calls.
 */
package com.pritazo.sailthrusdkflutter.sailthru_sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SailthruSdkTest {

    @Test
    fun startEngineRegistersTheDeviceOnce() = Sailthru().use { dart ->
        assertEquals("success", dart.call("startEngine", listOf(dart.sdkKey)))
        val id = dart.call("getDeviceId") as String
        // A second call must return the same id, not a new one.
        assertEquals(id, dart.call("getDeviceId"))
        assertEquals(1, dart.server.received("devices").size)
        assertEquals("Android", dart.server.device(id).getString("os_name"))
    }

    @Test
    fun userAndProfileReachTheDevice() = Sailthru().use { dart ->
        assertEquals("success", dart.call("setUserId", "user-7"))
        assertEquals("success", dart.call("setUserEmail", "u7@shop.example"))
        assertEquals("success", dart.call("setProfileAttributes", mapOf("tier" to "gold", "visits" to 3)))
        // The map round-trips through the codec, and 3 comes back as an Integer, so it equals the
        // map that was sent.
        assertEquals(mapOf("tier" to "gold", "visits" to 3), dart.call("getProfileAttributes"))
        val device = dart.device()
        assertEquals("user-7", device.getString("user_id"))
        assertEquals("u7@shop.example", device.getString("user_email"))
    }

    @Test
    fun abandonedCartIsAnIncompletePurchase() = Sailthru().use { dart ->
        val item = mapOf("quantity" to 2, "title" to "Shoe", "price" to 4999, "id" to "sku-1", "url" to "https://shop.example/shoe")
        assertEquals("success", dart.call("logAbandonedCart", mapOf("purchaseItems" to listOf(item), "vars" to mapOf("cart" to "c1"))))
        // single() fails the test unless exactly one purchase reached the server.
        val purchase = dart.server.received("purchase").single().getJSONObject("purchase")
        assertTrue(purchase.getBoolean("incomplete"))
        assertEquals("c1", purchase.getJSONObject("vars").getString("cart"))
        assertEquals(1, purchase.getJSONArray("items").length())
    }

    @Test
    fun locationAndGeoIpTracking() = Sailthru().use { dart ->
        assertEquals("success", dart.call("updateLocation", listOf(51.5, -0.12)))
        // The location reaches the server after the reply, so the test waits up to 10 s;
        // assertTrue fails if none arrived.
        assertTrue(dart.waitFor { dart.server.received("locations").isNotEmpty() })
        // getString gives the text "51.5" whether the server stored the latitude as a number or as
        // a string.
        assertEquals("51.5", dart.server.received("locations")[0].getJSONObject("location").getString("latitude"))
        assertEquals("success", dart.call("setGeoIPTrackingEnabled", false))
        // device() is read right after the reply, so the flag must already be on the server's
        // record when setGeoIPTrackingEnabled answers.
        assertTrue(dart.device().getBoolean("disabled_geoip_tracking"))
    }

    @Test
    fun customEventsAreStoredThenUploadedWithTheSession() = Sailthru().use { dart ->
        assertEquals("success", dart.call("logEvent", listOf("viewed", mapOf("sku" to "s1"))))
        assertEquals("success", dart.call("logEventWithSource", listOf("sourceAdobe", "opened")))
        // Events are looked for only inside session uploads, so the test waits up to 15 s for one
        // to arrive.
        assertTrue(dart.waitFor(15_000) { dart.server.received("sessions").isNotEmpty() })
        // Events from every received session are joined, so each single() below finds its event
        // however the uploads split them; two events with the same name would fail it.
        val events = dart.server.received("sessions").flatMap { s ->
            s.getJSONObject("session").getJSONArray("custom_events").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        }
        assertEquals("s1", events.single { it.getString("name") == "viewed" }.getJSONObject("vars").getString("sku"))
        // The source is passed to logEventWithSource as "sourceAdobe" and is expected on the
        // server in the short lowercase form given here.
        assertEquals("adobe", events.single { it.getString("name") == "opened" }.getString("source"))
    }

    @Test
    fun eachCallIsAnswered() = Sailthru().use { dart ->
        assertEquals("error: SailthruSdk.logEvent: Name is missing", dart.call("logEvent", listOf(" ", null)))
        assertEquals("error: SailthruSdk.setProfileAttributes: Attributes are missing", dart.call("setProfileAttributes", emptyMap<String, Any>()))
        // Only the prefix is checked, so any message text passes.
        assertTrue((dart.call("enableAutoAnalytics", listOf("G-1")) as String).startsWith("error: "))
        // The channel shows notImplemented when the plugin answers with an empty reply list.
        assertEquals("notImplemented", dart.call("clearDeviceData"))
        assertTrue((dart.call("updateLocation", null) as String).startsWith("error: ")) // the plugin throws; the host answers
        // syncNotificationSettings takes no arguments and succeeds without a value.
        assertEquals("success", dart.call("syncNotificationSettings"))
    }
}
