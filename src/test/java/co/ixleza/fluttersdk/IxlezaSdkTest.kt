/*
 * Checks the plugin's method channel against a local collector. Tracked calls are held until
 * initialize, stored in the keeper and sent with session events, and the site's verification
 * status decides what gets sent. Each test builds a fresh Dart, which resets the SDK, and the
 * After hook stops its timer. Site 1001 verifies as Active, 1002 as Inactive and 4242 as
 * Undefined.
 */
package co.ixleza.fluttersdk

import co.ixleza.sdk.SessionConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ixleza.IxlezaServer

@RunWith(RobolectricTestRunner::class)
class IxlezaSdkTest {

    @After
    fun stopSdk() = Dart.stop()

    @Test
    fun trackedEventsAreStoredUploadedAndDropped() = IxlezaServer.start().use { server ->
        val dart = Dart()
        dart.call("viewItem", "itemId" to "sku-1", "groupId" to "g-1") // held until initialize
        dart.initialize(1001)
        assertTrue(dart.waitFor { "visit" in server.names() })
        assertEquals("success", dart.call("addToCart", "itemId" to "sku-1"))
        // Regular events are stored and go out with the next session event, as a user's next tap would find them.
        assertTrue(dart.waitFor { dart.sdk!!.keeper().getAllEvents().any { it.name == "add to cart" } })
        assertEquals("success", dart.call("purchaseEvent", "order" to ORDER))
        // The purchase goes out together with what was stored. The wait ends only when conversion
        // has arrived and the keeper is empty.
        assertTrue(dart.waitFor { "conversion" in server.names() && dart.sdk!!.keeper().getAllEvents().isEmpty() })
        dart.call("loggedOut")
        // containsAll ignores order and repeats, so this checks that each kind arrived at least
        // once, including the viewItem held from before initialize.
        assertTrue(dart.waitFor { server.names().containsAll(listOf("visit", "view item", "add to cart", "user", "conversion", "logged_out")) })
        assertEquals("o-1", server.event("conversion").getString("conversion:order_id"))
        // The site id reaches the server as a string property, even on an event that was stored
        // before it was sent.
        assertEquals("1001", server.event("add to cart").getString("websiteid"))
        assertTrue(dart.waitFor { dart.sdk!!.keeper().getAllEvents().isEmpty() })
    }

    @Test
    fun eachCallIsAnswered() {
        // Runs with no server and no initialize, yet every call must still get a reply.
        val dart = Dart()
        assertEquals("success", dart.call("emptyCart"))
        assertEquals("error: Missing argument \"itemId\"", dart.call("addToCart"))
        // An unknown screen type is rejected; only the "error" prefix is checked, not the message.
        assertTrue(dart.call("screenView", "url" to "https://shop.example/", "type" to "ScreenType.nowhere").startsWith("error"))
        // shake is not a method the plugin handles, so the reply is notImplemented.
        assertEquals("notImplemented", dart.call("shake"))
    }

    @Test
    fun verifiedSiteAppliesItsRemoveRule() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        assertEquals(SessionConfig.Active, dart.sdk!!.websiteVerifier().status)
        dart.call("emptyCart")
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "logged_out" in server.names() })
        // Waiting for the later logged_out first gives empty_cart time to have arrived, so its
        // absence shows the site's remove rule dropped it.
        assertFalse("empty_cart" in server.names())
    }

    @Test
    fun inactiveSiteTracksNothing() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1002)
        assertEquals(SessionConfig.Inactive, dart.sdk!!.websiteVerifier().status)
        dart.call("loggedOut")
        // A fixed pause is used instead of waitFor because the check is that nothing arrives.
        Thread.sleep(300)
        assertEquals(emptyList<String>(), server.names())
    }

    @Test
    fun unknownSiteHoldsEvents() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(4242)
        assertEquals(SessionConfig.Undefined, dart.sdk!!.websiteVerifier().status)
        dart.call("loggedOut")
        Thread.sleep(300)
        assertEquals(emptyList<String>(), server.names())
        // The undefined site keeps the loggedOut event in its event store instead of sending it.
        assertEquals(1, dart.sdk!!.eventStore().getEvents().size)
    }

    private companion object {
        /**
         * The order is passed as a JSON string argument; its orderId is read back later as
         * conversion:order_id.
         */
        const val ORDER = """{"orderId": "o-1", "goal": "sale", "customer": {"email": "a@shop.example", "phone": "+15550100", "isHashed": false},
            "invoice": {"amount": 10.0, "tax": 1.0, "shipping": 2.0, "currency": "USD"},
            "products": [{"price": 5.0, "quantity": 2, "productId": "p-1", "skuId": "sku-1"}]}"""
    }
}
