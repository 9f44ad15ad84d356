/*
 * Checks how Marigold.startEngine accepts SDK keys, and how a device id is created, kept and
 * looked up again across servers. It uses the Sailthru test helper, which exposes an app, a
 * MessagingServer and plugin calls by method name. Keys are built with key(), so a test can start
 * the engine with a wrong key and then with the server's own key against the same server.
 */
package com.belmefen.sdk

import android.util.Base64
import com.pritazo.sailthrusdkflutter.sailthru_sdk.Sailthru
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.belmefen.MessagingServer

@RunWith(RobolectricTestRunner::class)
class EngineRulesTest {
    private fun key(json: JSONObject) = "sdkKey:" + Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)

    @Test
    fun badKeysAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        // Text after sdkKey: that is not encoded JSON is refused as undecodable. A key holding
        // only a url is refused as missing data.
        assertEquals("Error decoding SDK key", assertThrows(IllegalArgumentException::class.java) { Marigold.startEngine(app, "sdkKey:not-json") }.message)
        assertEquals("SDK key missing data", assertThrows(IllegalArgumentException::class.java) {
            Marigold.startEngine(app, key(JSONObject().put("url", "http://127.0.0.1:1")))
        }.message)
        // The helper refuses the name shared_service with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Sailthru("shared_service").close() }
    }

    @Test
    fun deviceUnknownToANewServerIsCreatedThere() = Sailthru().use { first ->
        val firstId = first.call("getDeviceId")
        // A second helper has a new server that has never seen the first device id. The engine
        // creates the device there: one devices request and a new id, which stays the same on the
        // next call.
        Sailthru().use { second ->
            val secondId = second.call("getDeviceId") as String
            assertNotEquals(firstId, secondId)
            assertEquals(1, second.server.received("devices").size)
            assertEquals(secondId, second.call("getDeviceId"))
        }
    }

    @Test
    fun refusedCredentialsComeBackAsErrors() = MessagingServer.start(Sailthru.KEY).use { server ->
        val dart = Sailthru()
        dart.close()
        // With a wrong key the engine's calls are refused: setUserId answers with an "error: "
        // string and no device reaches the server.
        Marigold.startEngine(dart.app, key(JSONObject().put("key", "wrong-key-0123456789").put("url", server.url())))
        val reply = dart.call("setUserId", "u1") as String
        assertTrue(reply, reply.startsWith("error: "))
        assertTrue(server.received("devices").isEmpty())
    }

    @Test
    fun aFailedDeviceLookupIsTriedAgain() = Sailthru().use { dart ->
        dart.call("getDeviceId") // a device id is stored
        MessagingServer.start(Sailthru.KEY).use { server ->
            Marigold.startEngine(dart.app, key(JSONObject().put("key", "wrong-key-0123456789").put("url", server.url())))
            assertTrue((dart.call("setUserId", "u1") as String).startsWith("error: "))
            // After the failed lookup, restarting with the server's own key makes setUserId
            // succeed. Only one devices request is made in all.
            Marigold.startEngine(dart.app, server.sdkKey("sailthru"))
            assertEquals("success", dart.call("setUserId", "u1"))
            assertEquals(1, server.received("devices").size)
        }
    }
}
