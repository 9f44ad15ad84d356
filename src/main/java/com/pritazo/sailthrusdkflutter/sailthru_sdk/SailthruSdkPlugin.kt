/*
 * Connects the Flutter method channel "sailthru_sdk" to the native SDK. onMethodCall reads the
 * method name, unpacks the arguments and passes them to one private helper per method. Each helper
 * checks its input and then completes the Flutter Result, either at once or later from SDK success
 * and error callbacks. Most helpers share the SdkManager.instance singleton and create it if it is
 * still null, so they can run in any order. Profile attributes come back as a JSONObject, which
 * the file-level toMap and toValue turn into nested maps and lists.
 */
package com.pritazo.sailthrusdkflutter.sailthru_sdk

import android.content.Context
import android.location.Location
import androidx.annotation.NonNull
import androidx.media3.common.Rating
import com.belmefen.sdk.EngageBySailthru
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.DeviceIdCallbackAdapter
import com.belmefen.sdk.HandlerErrorCallback
import com.belmefen.sdk.HandlerSuccessCallback
import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.device.LocationPoster
import com.belmefen.sdk.internal.device.UpdateVarsRequest
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.notification.ActivityTracker
import com.belmefen.sdk.internal.notification.LogEventCoroutine
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.device.j0
import com.belmefen.sdk.internal.device.k
import com.belmefen.sdk.internal.device.l0
import com.belmefen.sdk.internal.device.n0
import com.belmefen.sdk.internal.device.p0
import com.belmefen.sdk.internal.device.w
import com.belmefen.sdk.model.Purchase
import com.belmefen.sdk.model.PurchaseItem
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.net.URI
import java.util.ArrayList
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SailthruSdkPlugin: FlutterPlugin, MethodCallHandler {

  /**
   * All four are lateinit and set only in onAttachedToEngine, so reading any of them earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var channel : MethodChannel
  private lateinit var context: Context
  private lateinit var instance: EngageBySailthru
  private lateinit var marigold: Marigold

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the one the Dart side uses, or no calls arrive here.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sailthru_sdk")
    channel.setMethodCallHandler(this)
    // The application context, not an activity, is kept for the plugin's lifetime and later passed
    // to Marigold.startEngine.
    context = flutterPluginBinding.applicationContext
    instance = EngageBySailthru()
    marigold = Marigold()
  }

  /**
   * The argument shape depends on the method: a positional list for methods with several values, a
   * single value, or a map for the cart. A hard cast such as "as List<*>" throws
   * ClassCastException when the shape differs, while "as?" on an element gives null, which the
   * helper reports as an error result. For example, logEventWithSource expects [source, name].
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    val arguments = call.arguments
    when (call.method) {
      "startEngine" -> startEngine((arguments as List<*>)[0] as? String, result)
      "setGeoIPTrackingDefault" -> setGeoIPTrackingDefault(arguments as? Boolean, result)
      "setGeoIPTrackingEnabled" -> setGeoIPTrackingEnabled(arguments as? Boolean, result)
      "updateLocation" -> updateLocation((arguments as List<*>)[0] as? Double, (arguments as List<*>)[1] as? Double, result)
      "logAbandonedCart" -> logAbandonedCart(arguments as Map<String, Any>, result)
      "logEvent" -> logEvent((arguments as List<*>)[0] as? String, (arguments as List<*>)[1] as? Map<String, Any>, result)
      "logEventWithSource" -> logEventWithSource((arguments as List<*>)[0] as? String, (arguments as List<*>)[1] as? String, result)
      "setUserId" -> setUserId(arguments as? String, result)
      "setUserEmail" -> setUserEmail(arguments as? String, result)
      "getDeviceId" -> getDeviceId(result)
      "setProfileAttributes" -> setProfileAttributes(arguments as? Map<String, Any>, result)
      "getProfileAttributes" -> getProfileAttributes(result)
      "setUserAttributes" -> result.notImplemented()
      "clearDeviceData" -> result.notImplemented()
      "syncNotificationSettings" -> syncNotificationSettings(result)
      "enableAutoAnalytics" -> enableAutoAnalytics(arguments as? List<String>, result)
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the channel handler is cleared; the SdkManager singleton and its state outlive the
    // detach.
    channel.setMethodCallHandler(null)
  }

  private fun startEngine(key: String?, result: Result) {
    // A missing key is reported as an error and the engine is not started.
    if (key == null) return result.error("EXCEPTION", "SailthruSdk.init: Key is missing", null)
    Marigold.startEngine(context, key)
    result.success(null)
  }

  private fun setGeoIPTrackingDefault(value: Boolean?, result: Result) {
    if (value == null) return result.error("Exception", "SailthruSdk.setGeoIPTrackingDefault: Boolean is missing", null)
    // The SDK core singleton is created on first use
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    // The flag is written straight onto the core and success is reported at once, unlike
    // setGeoIPTrackingEnabled, which waits for a callback.
    core.geoIpTrackingEnabled = value
    result.success(null)
  }

  private fun setGeoIPTrackingEnabled(value: Boolean?, result: Result) {
    if (value == null) return result.error("Exception", "SailthruSdk.setGeoIPTrackingEnabled: Boolean is missing", null)
    // The Result is completed only from these callbacks, so the Dart future stays pending until
    // one of them fires.
    val handler = object : Marigold.MarigoldHandler<Void?> {
      override fun onSuccess(value: Void?) {
        result.success(null)
      }

      override fun onFailure(error: Error?) {
        result.error("Exception", error?.localizedMessage, null)
      }
    }
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    // The other callback-based helpers use the same call shape: the core's scope, a label string,
    // a request object, success and error adapters wrapping the handler, and a trailing int.
    Rating.a(core.scopeState.value, "set_geo_ip", l0(value), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
  }

  private fun updateLocation(lat: Double?, lon: Double?, result: Result) {
    when {
      // Latitude is checked first, so a call missing both coordinates reports only the latitude.
      lat == null -> return result.error("Exception", "SailthruSdk.updateLocation: Latitude is null", null)
      lon == null -> return result.error("Exception", "SailthruSdk.updateLocation: Longitude is null", null)
      else -> {
        // The "provider" string only names the Location; the two coordinates are copied into it
        // below.
        val target = Location("provider")
        target.latitude = lat
        target.longitude = lon
        if (SdkManager.instance == null) {
          SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        // Posted without a callback; the result is reported right away
        Rating.a(core.scopeState.value, "post_location", LocationPoster(target), null, null, 28)
        result.success(null)
      }
    }
  }

  /**
   * purchaseMap must hold "purchaseItems" as a list of maps, and a missing or mistyped entry makes
   * the cast throw; "vars" is optional.
   */
  private fun logAbandonedCart(purchaseMap: Map<String, Any>, result: Result) {
    val purchaseItems = (purchaseMap["purchaseItems"] as List<Map<String, Any>>).map(::mapToPurchaseItem)
    val vars = purchaseMap["vars"] as? Map<String, Any>
    val purchase = Purchase(ArrayList(purchaseItems))
    // When vars is absent, purchase.vars stays null; otherwise the map is wrapped in a JSONObject.
    purchase.vars = vars?.let { JSONObject(it) }
    val handler = object : Marigold.MarigoldHandler<Void?> {
      override fun onSuccess(value: Void?) {
        result.success(null)
      }

      override fun onFailure(error: Error?) {
        result.error("Exception", error?.localizedMessage, null)
      }
    }
    // Marks the purchase as an abandoned cart
    purchase.incomplete = true
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    // incomplete has to be set before this line, which hands the purchase on.
    Rating.a(core.scopeState.value, "log_purchase", j0(purchase), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
  }

  private fun logEvent(name: String?, attributes: Map<String, Any>?, result: Result) {
    when {
      // A null, empty or whitespace-only name gives an error, and the attributes are not looked
      // at.
      name.isNullOrBlank() -> result.error("Exception", "SailthruSdk.logEvent: Name is missing", null)
      else -> {
        when (attributes) {
          // when compares with equals, so any empty map matches here: {} logs with null
          // attributes, while {"a": 1} becomes a JSONObject.
          null, emptyMap<String, Any>() -> EngageBySailthru.logEvent(name, null)
          else -> EngageBySailthru.logEvent(name, JSONObject(attributes))
        }
        // Success is reported as soon as logEvent returns, without waiting on any callback.
        result.success(null)
      }
    }
  }

  /**
   * The parameter order, source then name, matches list positions 0 and 1 in onMethodCall; the
   * name is validated before the source.
   */
  private fun logEventWithSource(source: String?, name: String?, result: Result) {
    when {
      name.isNullOrBlank() -> result.error("Exception", "SailthruSdk.logEventWithSource: Name is missing", null)
      source.isNullOrBlank() -> result.error("Exception", "SailthruSdk.logEventWithSource: Source is missing", null)
      else -> {
        // An unknown source name does not fail; getEventSource maps it to SOURCE_GA.
        val eventSource = getEventSource(source)
        if (name.isNotEmpty()) {
          val customEvent = CustomEvent(name, eventSource)
          if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
          }
          // The event is launched as a coroutine named "log_custom_event" in the core's scope, and
          // success is reported without waiting for it to finish.
          val core = SdkManager.instance!!
          (core.scopeState.value).launch(
              CoroutineName("log_custom_event"),
              block = LogEventCoroutine(core, customEvent, null)
          )
        }
        result.success(null)
      }
    }
  }

  /**
   * A null userId is not rejected here; it is passed on as is, and setUserEmail treats a null
   * email the same way.
   */
  private fun setUserId(userId: String?, result: Result) {
    val handler = object : Marigold.MarigoldHandler<Void?> {
      override fun onSuccess(value: Void?) {
        result.success(null)
      }

      override fun onFailure(error: Error?) {
        result.error("EXCEPTION", error?.localizedMessage, null)
      }
    }
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    Rating.a(core.scopeState.value, "set_user_id", p0(userId), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
  }

  private fun setUserEmail(email: String?, result: Result) {
    val handler = object : Marigold.MarigoldHandler<Void?> {
      override fun onSuccess(value: Void?) {
        result.success(null)
      }

      override fun onFailure(error: Error?) {
        result.error("EXCEPTION", error?.localizedMessage, null)
      }
    }
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    Rating.a(core.scopeState.value, "set_user_email", n0(email), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
  }

  /**
   * The device id reaches Dart unchanged and may be null.
   */
  private fun getDeviceId(result: Result) {
    val handler = object : Marigold.MarigoldHandler<String?> {
      override fun onSuccess(value: String?) {
        result.success(value)
      }

      override fun onFailure(error: Error?) {
        result.error("Exception", error?.localizedMessage, null)
      }
    }
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    // Without a core context, check throws IllegalStateException with this message, and the result
    // is never answered through the handler.
    check(core.context != null) {
      "getDeviceId() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
    }
    // DeviceIdCallbackAdapter wraps the handler for the String result, in place of
    // HandlerSuccessCallback.
    Rating.a(core.scopeState.value, "get_device_id", k(), DeviceIdCallbackAdapter(handler), HandlerErrorCallback(handler), 4)
  }

  private fun setProfileAttributes(dictionary: Map<String, Any>?, result: Result) {
    when (dictionary) {
      // A null or empty map gives an error, and only a non-empty map is converted to a JSONObject.
      null, emptyMap<String, Any>() -> return result.error("EXCEPTION", "SailthruSdk.setProfileAttributes: Attributes are missing", null)
      else -> {
        val attributes = JSONObject(dictionary)
        val handler = object : Marigold.MarigoldHandler<Void?> {
          override fun onSuccess(value: Void?) {
            result.success(null)
          }

          override fun onFailure(error: Error?) {
            result.error("EXCEPTION", error?.localizedMessage, null)
          }
        }
        if (SdkManager.instance == null) {
          SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        Rating.a(core.scopeState.value, "set_profile_vars", UpdateVarsRequest(attributes), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
      }
    }
  }

  private fun getProfileAttributes(result: Result) {
    val handler = object : Marigold.MarigoldHandler<JSONObject?> {
      override fun onSuccess(value: JSONObject?) {
        // A null profile is sent as an empty map, so the Dart side always receives a map.
        result.success(value?.toMap() ?: emptyMap<String, Any?>())
      }

      override fun onFailure(error: Error?) {
        result.error("EXCEPTION", error?.localizedMessage, null)
      }
    }
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    Rating.a(core.scopeState.value, "get_profile_vars", w(), HandlerSuccessCallback(handler), HandlerErrorCallback(handler), 4)
  }

  /**
   * This always answers with an error, and googleAnalyticsIds is ignored.
   */
  private fun enableAutoAnalytics(googleAnalyticsIds: List<String>?, result: Result) {
    val message = "SailthruSdk.enableAutoAnalytics: This method is available on iOS only. Please check https://docs.mobile.sailthru.com/docs/collecting-user-data#on-ios for more information."
    result.error("Exception", message, null)
  }

  private fun syncNotificationSettings(result: Result) {
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val core = SdkManager.instance!!
    check(core.context != null) {
      "syncNotificationSettings() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
    }
    // The context check above must pass first; success is reported after checkNotificationSettings
    // returns.
    ActivityTracker.checkNotificationSettings()
    result.success(null)
  }

  /**
   * Matching is exact and case-sensitive: "sourceAdobe" gives SOURCE_ADOBE, while "SourceAdobe" or
   * any other string falls back to SOURCE_GA.
   */
  private fun getEventSource(sourceName: String): EventSource {
    return when (sourceName) {
      "sourceTaplytics" -> EventSource.SOURCE_TAPLYTICS
      "sourceStMobile" -> EventSource.SOURCE_ST_MOBILE
      "sourceAdobe" -> EventSource.SOURCE_ADOBE
      "sourceFlurry" -> EventSource.SOURCE_FLURRY
      "sourceLocalytics" -> EventSource.SOURCE_LOCALYTICS
      "sourceGA" -> EventSource.SOURCE_GA
      "sourceMixpanel" -> EventSource.SOURCE_MIXPANEL
      "sourceAmplitude" -> EventSource.SOURCE_AMPLITUDE
      else -> EventSource.SOURCE_GA
    }
  }

  /**
   * quantity and price must arrive as Int, title, id and url as String, and url must parse for
   * URI.create; otherwise the cast or the parse throws.
   */
  private fun mapToPurchaseItem(itemMap: Map<String, Any>): PurchaseItem {
    return PurchaseItem(
        itemMap["quantity"] as Int,
        itemMap["title"] as String,
        itemMap["price"] as Int,
        itemMap["id"] as String,
        URI.create(itemMap["url"] as String)
    ).apply {
      // These use "as?", so a missing or mistyped tags, vars or images entry leaves that property
      // null.
      tags = itemMap["tags"] as? ArrayList<String>
      variables = (itemMap["vars"] as? Map<String, Any>)?.let { JSONObject(it) }
      images = (itemMap["images"] as? Map<String, Any>)?.let { JSONObject(it) }
    }
  }
}

/** The JSON object as the map that the Flutter codec carries. */
private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { toValue(get(it)) }

/**
 * The conversion recurses through nested objects and arrays, so {"a": [1, {"b": null}]} becomes a
 * map whose "a" is the list [1, {"b": null}].
 */
private fun toValue(value: Any?): Any? = when (value) {
  is JSONObject -> value.toMap()
  is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
  // org.json stores JSON null as JSONObject.NULL, which is turned into a plain null that the
  // Flutter codec can carry.
  JSONObject.NULL -> null
  else -> value
}
