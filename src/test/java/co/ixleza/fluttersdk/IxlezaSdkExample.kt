/*
 * Runs one scripted session from start to end against a local collector server. The steps are
 * initialize, a background and foreground cycle through a Robolectric activity, and several
 * tracked calls. The calls include one missing its argument and one the plugin does not implement.
 * A text opt-in and a single timer tick follow. Each reply and everything the server recorded is
 * printed, not asserted, so the run shows how data flows.
 */
package co.ixleza.fluttersdk

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.ixleza.IxlezaServer

/**
 * Starts the analytics plugin as a Flutter app does and prints each reply and what the collector
 * received. Run: mvn -B test -Dtest=IxlezaSdkExample
 */
@RunWith(RobolectricTestRunner::class)
class IxlezaSdkExample {
    @Test
    fun run() = IxlezaServer.start().use { server ->
        val dart = Dart()
        // The activity is set up early so that pausing and resuming it later moves the app out of
        // and back into the foreground.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        println("initialize: " + dart.call("initialize", "websiteId" to 1001, "isDebugMode" to true))
        // Unlike Dart.initialize, this waits only for an active status, which site 1001 reaches.
        dart.waitFor { dart.sdk?.websiteVerifier()?.status?.isActive() == true }
        Thread.sleep(200) // the SDK's answer to the verification runs right after
        activity.pause() // the app leaves the foreground: the session ends
        dart.waitFor { "mobile_inactive" in server.names() }
        activity.resume() // and comes back: a new session starts
        dart.waitFor { "mobile_active" in server.names() }
        println("setLogLevel: " + dart.call("setLogLevel", "logLevel" to "LogLevel.debug"))
        println("viewItem: " + dart.call("viewItem", "itemId" to "sku-1", "groupId" to "g-1"))
        println("addToCart: " + dart.call("addToCart", "itemId" to "sku-1"))
        println("addToCart without itemId: " + dart.call("addToCart"))
        println("shake: " + dart.call("shake"))
        println("textOptIn: " + dart.call("textOptIn", "phoneNumber" to "+15550100", "languageCode" to "en"))
        dart.waitFor { server.optIns().isNotEmpty() }
        dart.timerTick() // the one-minute timer: a heartbeat with the metrics, and what is stored goes out
        // The result is not checked, so the events printed below still appear after a timeout.
        dart.waitFor { server.names().containsAll(listOf("heartbeat", "view item", "add to cart")) }
        server.events().forEach { println("collector got: ${it.getString("name")} ${it.getJSONObject("properties")}") }
        server.optIns().forEach { println("opt-in got: $it") }
    }
}
