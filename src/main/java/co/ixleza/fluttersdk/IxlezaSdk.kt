/*
 * Connects a Flutter method channel to the Ixleza SDK. When the plugin is attached to the engine,
 * it opens the channel, stores the application context and registers itself as the handler. Each
 * incoming call is matched by method name to a Handler method or, for calls with no arguments, to
 * a direct SDK call. Every call receives exactly one reply: null on success, invalid_argument when
 * an exception is thrown, and notImplemented for unknown names.
 */
package co.ixleza.fluttersdk

import android.content.Context

import co.ixleza.sdk.Ixleza

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class IxlezaSdk: FlutterPlugin, MethodCallHandler {

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set on attach and passed to initialize, because the SDK needs a Context while the channel
   * calls carry none.
   */
  private lateinit var context: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    // The Dart side must open a channel with this same name, or no calls arrive here.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ixleza_sdk")
    channel.setMethodCallHandler(this)
  }


  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // After this, calls on the channel are no longer delivered to this plugin.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // A fresh Handler is created for each call, so no argument state carries over between calls.
    val handler = Handler(call)

    try {
      // emptyCart and loggedOut need no arguments, so they call the SDK directly without going
      // through the Handler.
      when (call.method) {
        "initialize" -> handler.handleInitialize(context)
        "viewSearch" -> handler.handleViewSearch()
        "viewCategory" -> handler.handleViewCategory()
        "emptyCart" -> Ixleza.getInstance().trackEmptyCart()
        "addToCart" -> handler.handleAddToCart()
        "viewItem" -> handler.handleViewItem()
        "selectSKU" -> handler.handleSelectSKU()
        "purchaseEvent" -> handler.handlePurchaseEvent()
        "screenView" -> handler.handleScreenView()
        "hashedLoggedIn" -> handler.handleHashedLoggedIn()
        "hashedExistingLoggedIn" -> handler.handleHashedExistingLoggedIn()
        "existingLoggedIn" -> handler.handleExistingLoggedIn()
        "loggedIn" -> handler.handleLoggedIn()
        "loggedOut" -> Ixleza.getInstance().trackLoggedOut()
        "setLocationTrackingEnabled" -> handler.handleSetLocationTrackingEnabled()
        "setContextInfoTrackingEnabled" -> handler.handleSetContextInfoTrackingEnabled()
        "setMAIDTrackingEnabled" -> handler.handleSetMAIDTrackingEnabled()
        "setLogLevel" -> handler.handleSetLogLevel()
        "textOptIn" -> handler.handleTextOptIn()
        else -> return result.notImplemented()
      }
    } catch (e: Exception) {
      // A bad or missing argument
      return result.error("invalid_argument", e.message, null)
    }
    // Reached only when the matched branch returned normally. The reply carries no value.
    result.success(null)
  }
}
