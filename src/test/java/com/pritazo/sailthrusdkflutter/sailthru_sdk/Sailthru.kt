/*
 * Sets up one test environment. The property initialisers start the messaging server and take an
 * SDK key for the given integration. Then init starts the SDK with that key and attaches a new
 * SailthruSdkPlugin to the messenger that channel also sends on. call sends a method as Dart would
 * and pumps the main looper through waitFor until a reply arrives. close stops the server, so
 * every instance is used inside use { }.
 */
package com.pritazo.sailthrusdkflutter.sailthru_sdk

import android.os.Looper
import com.belmefen.sdk.Marigold
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.belmefen.MessagingServer

/**
 * The host's part for tests and the example: the device-API stand-in, the SDK started as the app's
 * Application.onCreate starts it, and the plugin attached to a Flutter binding, called from the Dart side.
 */
class Sailthru(integration: String = "sailthru") : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    val server: MessagingServer = MessagingServer.start(KEY)
    val sdkKey = server.sdkKey(integration)
    private val messenger = DartMessenger()
    private val channel = MethodChannel(messenger, "sailthru_sdk")

    init {
        Marigold.startEngine(app, sdkKey)
        SailthruSdkPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }

    /** Invokes a method as Dart does and waits for its reply: the value, "error: …" or "notImplemented". */
    fun call(method: String, arguments: Any? = null): Any? {
        val reply = AtomicReference<Any?>(NONE)
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            // A success without a value is recorded as the text "success", which is what the tests
            // compare against.
            override fun success(result: Any?) = reply.set(result ?: "success")
            override fun error(code: String, message: String?, details: Any?) = reply.set("error: $message")
            override fun notImplemented() = reply.set("notImplemented")
        })
        // If no reply comes within waitFor's 10 s, its false result is ignored and the NONE marker
        // itself is returned.
        waitFor { reply.get() !== NONE }
        return reply.get()
    }

    /** Runs the main looper until [done] holds or [millis] have passed. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The device that the SDK registered on the server. */
    fun device() = server.device(call("getDeviceId") as String)

    override fun close() = server.close()

    companion object {
        const val KEY = "appkey-12345secret-key"
        // NONE is compared by identity, so no value that a reply carries can match it.
        private val NONE = Any()
    }
}
