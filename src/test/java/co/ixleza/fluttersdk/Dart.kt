/*
 * Drives the SDK's Flutter plugin from JVM tests the way the Dart side would. It clears the SDK's
 * static singletons by reflection, attaches the plugin to an in-process messenger, and invokes
 * channel methods, turning each Result callback into a string. Tests then poll with waitFor, which
 * idles the Robolectric main looper between checks. They also look into the SDK's container,
 * keeper and postman by reflection. Any member that reads sdk with !! needs initialize to have run
 * first. The companion's stop runs after each test, so no timer carries over into the next one.
 */
package co.ixleza.fluttersdk

import android.os.Looper
import android.provider.Settings
import co.ixleza.sdk.InitState
import co.ixleza.sdk.Ixleza
import co.ixleza.sdk.SessionConfig
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.postman.Postman
import co.ixleza.sdk.postman.keeper.SqliteKeeper
import co.ixleza.sdk.other.log.LogLevel
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ixleza.IxlezaServer
import java.util.concurrent.Future

/**
 * The host's part for tests and the example: the plugin attached to a Flutter binding on the
 * application context, and the Dart side of channel "ixleza_sdk".
 */
class Dart {
    val app = RuntimeEnvironment.getApplication()
    private val messenger = DartMessenger()
    private val channel = MethodChannel(messenger, "ixleza_sdk")

    init {
        // The SDK is a process-wide singleton; each run starts it afresh.
        for (name in listOf("instance", "injector", "postman", "eventFilter")) field(name).set(null, null)
        // initialized is a Boolean flag, so it is reset to false rather than null like the object
        // fields above.
        field("initialized").set(null, false)
        WdkLogger.setLogLevel(LogLevel.INFO)
        // Gives the secure ANDROID_ID setting a fixed value, so every run sees the same one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // The plugin is attached last, after the static fields are cleared, so the reset cannot
        // wipe anything the attach sets up.
        IxlezaSdk().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }

    /**
     * The fields are static, so callers use get(null) and set(null, …) with no instance.
     * isAccessible lets those calls reach private fields.
     */
    private fun field(name: String) = Ixleza::class.java.getDeclaredField(name).apply { isAccessible = true }

    /** The SDK's service locator, once initialize has built it. */
    val sdk: DiContainer? get() = field("injector").get(null) as DiContainer?

    private fun keeperState() = SqliteKeeper::class.java.getDeclaredField("state").apply { isAccessible = true }.get(sdk!!.keeper())

    /** Fires the Postman's one-minute timer once. */
    fun timerTick() = Postman::class.java.getDeclaredMethod("onTimerFired").apply { isAccessible = true }.invoke(Ixleza.postman)

    /** Initializes the SDK for [site] and waits until the tag host has answered. */
    fun initialize(site: Int): Dart {
        // This call returns as soon as the plugin replies, while verification goes on afterwards.
        // That is why the two polls below follow.
        call("initialize", "websiteId" to site, "isDebugMode" to true)
        // The safe calls give null until the container and verifier exist, and null counts as not
        // done. The wait ends once the status has moved past Unverified.
        waitFor { sdk?.websiteVerifier()?.status.let { it != null && it != SessionConfig.Unverified } }
        // This holds at once for any status except Active. For Active it also needs the keeper's
        // private state to read INITIALIZED.
        waitFor { sdk!!.websiteVerifier().status != SessionConfig.Active || keeperState() == InitState.INITIALIZED }
        Thread.sleep(200) // the SDK's answer to the verification runs right after
        return this
    }

    /** Invokes a method as Dart does and returns its reply: "success", "error: …" or "notImplemented". */
    fun call(method: String, vararg args: Pair<String, Any?>): String {
        // The reply is read as soon as invokeMethod returns. Only a Result called before that
        // point is seen; otherwise "no reply" comes back.
        var reply = "no reply"
        channel.invokeMethod(method, mapOf(*args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success" }
            // Only the message is kept and the code is dropped, which produces replies such as
            // "error: Missing argument …" in the tests.
            override fun error(code: String, message: String?, details: Any?) { reply = "error: $message" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    companion object {
        /** Stops the SDK's one-minute timer and its sending, so that nothing of one test fires in a later one. */
        fun stop() {
            // Returns with nothing to do when no postman exists, for example after a test that
            // never initialized the SDK.
            val postman = Ixleza.postman ?: return
            // Collecting stops first. The timer future, reached by reflection, is then cancelled
            // with interruption, so a tick that is already running is also interrupted.
            postman.stopCollecting()
            (Ixleza::class.java.getDeclaredField("injector").apply { isAccessible = true }.get(null) as DiContainer).dispatcher().start()
            (Postman::class.java.getDeclaredField("timerFuture").apply { isAccessible = true }.get(postman) as Future<*>?)?.cancel(true)
        }
    }

    /** Runs the main looper until [done] holds or [millis] have passed. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
        // The timeout uses wall-clock time. It returns false instead of throwing, so callers wrap
        // it in assertTrue.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets any work the SDK posted to the main looper run first.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The pause gives background threads time to progress. At 20 ms, the default 10 s
            // allows roughly 500 checks.
            Thread.sleep(20)
        }
        return false
    }
}

/** The names of the events the collector received, in order. */
fun IxlezaServer.names() = events().map { it.getString("name") }

/** The properties of the first event named [name] that the collector received. */
fun IxlezaServer.event(name: String) = events().first { it.getString("name") == name }.getJSONObject("properties")
