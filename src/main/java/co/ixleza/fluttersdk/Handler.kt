/*
 * Handles each tracking call coming from Flutter by reading its named arguments, converting them
 * to the SDK's types and passing them to the Ixleza SDK. One Handler wraps one MethodCall, and
 * every handle method reads from that same call through arg or call.argument. Required arguments
 * go through arg, which throws when one is absent. Optional ones default to an empty string. Enum
 * arguments are reduced to the text after their last dot and upper-cased before valueOf. JSON
 * texts are parsed into SDK objects through JsonSerializer. Any exception thrown here propagates
 * to the caller, which answers the call with an error.
 */
package co.ixleza.fluttersdk

import android.content.Context

import co.ixleza.sdk.JsonSerializer
import co.ixleza.sdk.LoginMethod
import co.ixleza.sdk.ScreenType
import co.ixleza.sdk.Ixleza
import co.ixleza.sdk.other.log.LogLevel

import io.flutter.plugin.common.MethodCall

import java.net.URL
import java.util.Locale

import org.json.JSONObject

class Handler(private val call: MethodCall) {

    // A required argument that is missing is a bad call, answered with an error.
    private fun <T> arg(name: String): T =
        call.argument<T>(name) ?: throw IllegalArgumentException("Missing argument \"$name\"")

    fun handleInitialize(context: Context) {
        // The channel delivers websiteId as an Int, which is widened with toLong when passed to
        // initialize.
        val websiteId = arg<Int>("websiteId")
        val debugMode = arg<Boolean>("isDebugMode")

        if (websiteId != null && debugMode != null) {
            Ixleza.getInstance().initialize(context, websiteId.toLong(), debugMode)
        }
    }

    fun handleViewSearch() {
        // JSONObject throws JSONException when the text is not a valid JSON object, so a malformed
        // productCategory fails the call instead of being tracked.
        val productCategory = JsonSerializer.productCategoryFromJSON(
            JSONObject(arg<String>("productCategory"))
        )
        Ixleza.getInstance().trackViewSearch(productCategory)
    }

    fun handleExistingLoggedIn() {
        val email = arg<String>("email")
        // Phone is optional: when it is absent, an empty string is sent rather than failing the
        // call.
        val phone = call.argument<String>("phone") ?: ""

        if (email != null) Ixleza.getInstance().trackExistingLoggedIn(email, phone)
    }

    fun handleAddToCart() {
        val itemId = arg<String>("itemId")

        if (itemId != null)
            Ixleza.getInstance().trackAddToCart(itemId)
    }

    fun handlePurchaseEvent() {
        // The order arrives as JSON text and is parsed in the same way as productCategory, so
        // malformed text also ends in an exception.
        val order = JsonSerializer.orderFromJSON(JSONObject(arg<String>("order")))
        Ixleza.getInstance().trackPurchase(order)
    }

    fun handleViewCategory() {
        val productCategory = JsonSerializer.productCategoryFromJSON(
            JSONObject(arg<String>("productCategory"))
        )
        Ixleza.getInstance().trackViewCategory(productCategory)
    }

    fun handleHashedExistingLoggedIn() {
        val email = arg<String>("email")
        val phone = call.argument<String>("phone") ?: ""

        if (email != null)
            // This path takes no method argument and always reports the login as
            // LoginMethod.EMAIL.
            Ixleza.getInstance().trackHashedExistingLoggedIn(email, LoginMethod.EMAIL, phone)
    }

    fun handleViewItem() {
        val itemId = arg<String>("itemId")
        val groupId = arg<String>("groupId")

        if (itemId != null && groupId != null)
            Ixleza.getInstance().trackViewItem(itemId, groupId)
    }

    fun handleScreenView() {
        val urlString = arg<String>("url")
        // Enum values arrive as "Type.value"; only the part after the last dot names the constant
        val type = arg<String>("type")
                ?.split('.')?.last()
                ?.toUpperCase(Locale.ROOT)

        if (urlString != null && type != null) {
            // Enum valueOf throws IllegalArgumentException when no constant has exactly this
            // upper-cased name.
            val typeEnum = ScreenType.valueOf(type)
            // URL throws MalformedURLException for text it cannot parse, for example a string with
            // no protocol.
            val url = URL(urlString)

            Ixleza.getInstance().trackScreenView(url, typeEnum)
        }
    }

    fun handleHashedLoggedIn() {
        val email = arg<String>("email")
        val phone = call.argument<String>("phone") ?: ""
        // For example, "LoginMethod.email" splits into ["LoginMethod", "email"], keeps "email" and
        // becomes "EMAIL". A value without a dot, such as "email", is kept whole.
        val loginMethod = arg<String>("method")
                ?.split('.')?.last()
                ?.toUpperCase(Locale.ROOT)

        if (email != null && loginMethod != null) {
            val loginMethodEnum = LoginMethod.valueOf(loginMethod)
            Ixleza.getInstance().trackHashedLoggedIn(email, loginMethodEnum, phone)
        }
    }

    fun handleSelectSKU() {
        val groupId = arg<String>("groupId")
        val feedId = arg<String>("feedId")

        if (groupId != null && feedId != null)
            Ixleza.getInstance().trackSelectSku(groupId, feedId)

    }

    fun handleSetLocationTrackingEnabled() {
        val trackingEnabled = arg<Boolean>("setLocationTrackingEnabled")

        if (trackingEnabled != null)
            // This and the other tracking switches below are set on Ixleza itself, not on the
            // object returned by getInstance.
            Ixleza.setIsLocationTrackingEnabled(trackingEnabled)
    }

    fun handleSetContextInfoTrackingEnabled() {
        val trackingEnabled = arg<Boolean>("setContextInfoTrackingEnabled")

        if (trackingEnabled != null)
            Ixleza.setIsContextInfoTrackingEnabled(trackingEnabled)
    }

    fun handleSetMAIDTrackingEnabled() {
        val trackingEnabled = arg<Boolean>("setMAIDTrackingEnabled")

        if (trackingEnabled != null)
            // The MAID flag from Dart is passed to the AAID setter.
            Ixleza.setIsAAIDTrackingEnabled(trackingEnabled)
    }

    fun handleSetLogLevel() {
        // Locale.ROOT keeps the upper-casing independent of the device language, so the result
        // matches the enum constant name on every device.
        val logLevel = arg<String>("logLevel")?.split('.')?.last()?.toUpperCase(Locale.ROOT)

        if (logLevel != null) {
            val logLevelEnum = LogLevel.valueOf(logLevel)
            Ixleza.setLogLevel(logLevelEnum)
        }
    }

    fun handleTextOptIn() {
        val phoneNumber = arg<String>("phoneNumber")
        // A missing languageCode is sent as an empty string.
        val languageCode = call.argument<String>("languageCode") ?: ""

        if (phoneNumber != null)
            Ixleza.trackTextOptIn(phoneNumber, languageCode)
    }

    fun handleLoggedIn() {
        val email = arg<String>("email")
        val phone = call.argument<String>("phone") ?: ""
        val loginMethod = arg<String>("method")?.split('.')?.last()?.toUpperCase(Locale.ROOT)

        if (email != null && loginMethod != null) {
            // As in handleHashedLoggedIn, an unknown method name makes valueOf throw before
            // anything is tracked.
            Ixleza.getInstance().trackLoggedIn(email, LoginMethod.valueOf(loginMethod), phone)
        }
    }

}
