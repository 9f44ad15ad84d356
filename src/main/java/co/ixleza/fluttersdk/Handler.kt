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

    fun handleInitialize(context: Context) {
        val websiteId = call.argument<Int>("websiteId")
        val debugMode = call.argument<Boolean>("isDebugMode")

        if (websiteId != null && debugMode != null) {
            Ixleza.getInstance().initialize(context, websiteId.toLong(), debugMode)
        }
    }

    fun handleViewSearch() {
        val productCategory = JsonSerializer.productCategoryFromJSON(
            JSONObject(call.argument<String>("productCategory"))
        )
        Ixleza.getInstance().trackViewSearch(productCategory)
    }

    fun handleExistingLoggedIn() {
        val email = call.argument<String>("email")
        val phone = call.argument<String>("phone") ?: ""

        if (email != null) Ixleza.getInstance().trackExistingLoggedIn(email, phone)
    }

    fun handleAddToCart() {
        val itemId = call.argument<String>("itemId")

        if (itemId != null)
            Ixleza.getInstance().trackAddToCart(itemId)
    }

    fun handlePurchaseEvent() {
        val order = JsonSerializer.orderFromJSON(JSONObject(call.argument<String>("order")))
        Ixleza.getInstance().trackPurchase(order)
    }

    fun handleViewCategory() {
        val productCategory = JsonSerializer.productCategoryFromJSON(
            JSONObject(call.argument<String>("productCategory"))
        )
        Ixleza.getInstance().trackViewCategory(productCategory)
    }

    fun handleHashedExistingLoggedIn() {
        val email = call.argument<String>("email")
        val phone = call.argument<String>("phone") ?: ""

        if (email != null)
            Ixleza.getInstance().trackHashedExistingLoggedIn(email, LoginMethod.EMAIL, phone)
    }

    fun handleViewItem() {
        val itemId = call.argument<String>("itemId")
        val groupId = call.argument<String>("groupId")

        if (itemId != null && groupId != null)
            Ixleza.getInstance().trackViewItem(itemId, groupId)
    }

    fun handleScreenView() {
        val urlString = call.argument<String>("url")
        // Enum values arrive as "Type.value"; only the part after the last dot names the constant
        val type = call.argument<String>("type")
                ?.split('.')?.last()
                ?.toUpperCase(Locale.ROOT)

        if (urlString != null && type != null) {
            val typeEnum = ScreenType.valueOf(type)
            val url = URL(urlString)

            Ixleza.getInstance().trackScreenView(url, typeEnum)
        }
    }

    fun handleHashedLoggedIn() {
        val email = call.argument<String>("email")
        val phone = call.argument<String>("phone") ?: ""
        val loginMethod = call.argument<String>("method")
                ?.split('.')?.last()
                ?.toUpperCase(Locale.ROOT)

        if (email != null && loginMethod != null) {
            val loginMethodEnum = LoginMethod.valueOf(loginMethod)
            Ixleza.getInstance().trackHashedLoggedIn(email, loginMethodEnum, phone)
        }
    }

    fun handleSelectSKU() {
        val groupId = call.argument<String>("groupId")
        val feedId = call.argument<String>("feedId")

        if (groupId != null && feedId != null)
            Ixleza.getInstance().trackSelectSku(groupId, feedId)

    }

    fun handleSetLocationTrackingEnabled() {
        val trackingEnabled = call.argument<Boolean>("setLocationTrackingEnabled")

        if (trackingEnabled != null)
            Ixleza.getInstance().setIsLocationTrackingEnabled(trackingEnabled)
    }

    fun handleSetContextInfoTrackingEnabled() {
        val trackingEnabled = call.argument<Boolean>("setContextInfoTrackingEnabled")

        if (trackingEnabled != null)
            Ixleza.getInstance().setIsContextInfoTrackingEnabled(trackingEnabled)
    }

    fun handleSetMAIDTrackingEnabled() {
        val trackingEnabled = call.argument<Boolean>("setMAIDTrackingEnabled")

        if (trackingEnabled != null)
            Ixleza.getInstance().setIsAAIDTrackingEnabled(trackingEnabled)
    }

    fun handleSetLogLevel() {
        val logLevel = call.argument<String>("logLevel")?.split('.')?.last()?.toUpperCase(Locale.ROOT)

        if (logLevel != null) {
            val logLevelEnum = LogLevel.valueOf(logLevel)
            Ixleza.getInstance().setLogLevel(logLevelEnum)
        }
    }

    fun handleTextOptIn() {
        val phoneNumber = call.argument<String>("phoneNumber")
        val languageCode = call.argument<String>("languageCode") ?: ""

        if (phoneNumber != null)
            Ixleza.getInstance().trackTextOptIn(phoneNumber, languageCode)
    }

    fun handleLoggedIn() {
        val email = call.argument<String>("email")
        val phone = call.argument<String>("phone") ?: ""
        val loginMethod = call.argument<String>("method")?.split('.')?.last()?.toUpperCase(Locale.ROOT)

        if (email != null && loginMethod != null) {
            Ixleza.getInstance().trackLoggedIn(email, LoginMethod.valueOf(loginMethod), phone)
        }
    }

}
