/*
 * Receives the checkout configuration from Dart over the "flutter_adyen" method channel and stores
 * it in the top-level currentConfiguration for other code to read. The handler is registered when
 * the engine attaches and cleared when it detaches. Only setConfiguration is answered, and any
 * other method name gets notImplemented.
 */
package com.alneto.adyen_sdk

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

/**
 * Unset until the first successful setConfiguration, so reading it earlier throws
 * UninitializedPropertyAccessException; each later successful call replaces it.
 */
lateinit var currentConfiguration: Configuration

/** Takes the payment configuration from Dart (method setConfiguration, the Configuration as JSON). */
class FlutterAdyenPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "flutter_adyen").apply { setMethodCallHandler(this@FlutterAdyenPlugin) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "setConfiguration") return result.notImplemented()
        try {
            // The argument is expected as a JSON string. kotlinx.serialization's
            // SerializationException extends IllegalArgumentException, so a decoding error reaches
            // Dart as invalidConfiguration and leaves any earlier configuration in place.
            currentConfiguration = Json.decodeFromString(Configuration.serializer(), call.arguments as String)
            result.success(null)
        } catch (e: IllegalArgumentException) {
            result.error("invalidConfiguration", e.message, null)
        }
    }
}
