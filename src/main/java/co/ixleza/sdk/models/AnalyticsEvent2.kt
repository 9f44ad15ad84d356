/*
 * Defines the analytics events the SDK can record as one sealed hierarchy. Each subtype reports a
 * fixed event name, a flat String-to-String property map and a flag saying whether it counts as a
 * session event. Every property is a getter, so each read builds a new map from the values the
 * event was constructed with. Optional inputs only add their keys when they are non-null.
 */
package co.ixleza.sdk.models

import co.ixleza.sdk.ContextInfo
import co.ixleza.sdk.EventLocation
import co.ixleza.sdk.LoginMethod
import co.ixleza.sdk.MetricsReport
import co.ixleza.sdk.Order
import co.ixleza.sdk.ProductCategory

/**
 * A consumer can read the three abstract members without knowing the subtype. Because the
 * hierarchy is sealed, a `when` over it can be exhaustive.
 */
sealed class AnalyticsEvent2 {
    abstract val eventName: String
    /**
     * Values are already flattened to strings here: numbers, lists and booleans are converted by
     * each subtype, so callers never see typed values.
     */
    abstract val properties: HashMap<String, String>
    /**
     * True for Visit, LoggedOut, Conversion, MobileActive, MobileInactive and new-user logins;
     * false for the rest.
     */
    abstract val isSessionEvent: Boolean

    class PageView(private val url: String, private val pageType: String?) : AnalyticsEvent2() {
        override val eventName: String
            get() = "pageview"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "pageview:url" to url
            ).apply {
                // The page type key is written only when one was supplied, so a null pageType
                // yields a map with just the URL.
                pageType?.let { this["page_type"] = it }
            }

        override val isSessionEvent: Boolean
            get() = false
    }

    class Visit(
        private val contextInfo: ContextInfo,
        private val geoLocation: EventLocation?
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "visit"

        /**
         * The SDK version is the only unconditional key; every other entry depends on a nullable
         * field of ContextInfo or on geoLocation.
         */
        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "sdk:versionname" to contextInfo.sdkVersionName.toString()
            ).apply {
                // Screen size becomes two separate keys, for example a 1080x2400 screen gives
                // resolutionx "1080" and resolutiony "2400"; both are skipped together when the
                // size is null.
                contextInfo.screenSize?.let {
                    this["visit:resolutionx"] = it.width.toString()
                    this["visit:resolutiony"] = it.height.toString()
                }
                contextInfo.modelName?.let { this["useragent:modelname"] = it }
                contextInfo.osName?.let { this["useragent:platform"] = it }
                contextInfo.osVersion?.let { this["useragent:version"] = it }
                contextInfo.appInstallDate?.let {
                    this["app:installdate"] = it.toString()
                }
                contextInfo.deviceType?.let { this["useragent:devicetype"] = it }
                contextInfo.appVersionName?.let { this["app:versionname"] = it }
                contextInfo.appVersionCode?.let { this["app:versionbuild"] = it }
                contextInfo.appId?.let { this["app:id"] = it }
                // Latitude and longitude are added or omitted as a pair, depending only on whether
                // a location was passed in.
                geoLocation?.let {
                    this["geo:latitude"] = it.latitude.toString()
                    this["geo:longitude"] = it.longitude.toString()
                }
                // The aaid value is stored under the "visit:maid" key.
                contextInfo.aaid?.let { this["visit:maid"] = it }
            }

        override val isSessionEvent: Boolean
            get() = true
    }

    class ViewItem(
        private val itemId: String,
        private val itemGroupId: String
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "view item"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "item:id" to itemId,
                "item:itemgroupid" to itemGroupId
            )

        override val isSessionEvent: Boolean
            get() = false

    }

    class AddToCart(
        private val itemId: String
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "add to cart"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "item:id" to itemId
            )

        override val isSessionEvent: Boolean
            get() = false
    }

    /**
     * A singleton with no payload, so every use shares one instance and its map is always empty.
     */
    object EmptyCart : AnalyticsEvent2() {
        override val eventName: String
            get() = "empty_cart"

        override val properties: HashMap<String, String>
            get() = HashMap()

        override val isSessionEvent: Boolean
            get() = false
    }

    class ViewCategory(
        private val category: ProductCategory
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "view category"

        /**
         * `joinToString()` uses its default ", " separator, so item ids ["a", "b"] become the
         * single value "a, b".
         */
        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "items:ids" to category.itemIds.joinToString(),
                "page:title" to category.title,
                "page:url" to category.url.toString()
            )

        override val isSessionEvent: Boolean
            get() = false
    }

    class UserLogin(
        private val email: String,
        private val loginMethod: LoginMethod,
        private val emailHashed: Boolean,
        private val isExistingUser: Boolean,
        private val phone: String?
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "user"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                (if (emailHashed) "user:emailhash" else "user:email") to email,
                "user:method" to loginMethod.text,
                "user:source" to "LoggedIn",
                "user:origin" to (if (isExistingUser) "1" else "0")
            ).apply {
                // A null or empty phone adds nothing. The phone key follows the same emailHashed
                // flag as the email, so a hashed login stores the phone under "phone_sha256".
                phone?.let { if (it.isNotEmpty()) this[if (emailHashed) "phone_sha256" else "phone"] = it }
            }

        /**
         * Only a login by a user who is not existing counts as a session event.
         */
        override val isSessionEvent: Boolean
            get() = !isExistingUser
    }

    object LoggedOut : AnalyticsEvent2() {
        override val eventName: String
            get() = "logged_out"

        override val properties: HashMap<String, String>
            get() = HashMap()

        override val isSessionEvent: Boolean
            get() = true
    }

    class SelectSku(
        private val itemGroupId: String,
        private val feedId: String
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "select_sku"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "item:itemgroupid" to itemGroupId,
                "item:feedid" to feedId
            )

        override val isSessionEvent: Boolean
            get() = false
    }

    class ViewSearch(
        private val category: ProductCategory
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "view search"

        /**
         * Builds the same three keys as ViewCategory, differing only in the event name.
         */
        override val properties: HashMap<String, String>
            get() = hashMapOf(
                    "items:ids" to category.itemIds.joinToString(),
                    "page:title" to category.title,
                    "page:url" to category.url.toString()
                )

        override val isSessionEvent: Boolean
            get() = false
    }

    class Conversion(
        private val order: Order
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "conversion"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                    "email" to order.customer.email,
                    "conversion:source" to "sdk",
                    "conversion:goal" to order.goal,
                    "conversion:phone" to order.customer.phone,
                    "conversion:order_id" to order.orderId,
                    "conversion:currency" to order.invoice.currency.symbol,
                    "conversion:tax" to order.invoice.tax.toDouble().toString(),
                    "conversion:shipping" to order.invoice.shipping.toDouble().toString(),
                    "conversion:amount" to order.invoice.amount.toDouble().toString(),
                    "conversion:item" to "[ ${
                        order.productsJSON.joinToString { it.toString() }
                    } ]"
                ).apply {
                    // The three optional order fields add their keys only when present; coupons
                    // are joined with ", " into one string.
                    order.coupons?.let { this["conversion:coupon"] = it.joinToString() }
                    order.invoice.totalDiscount?.let { this["conversion:total_discount"] = it.toString() }
                    order.paymentMethod?.let { this["conversion:pay_method"] = it }
                }

        override val isSessionEvent: Boolean
            get() = true
    }

    class Heartbeat(
        private val metricsReport: MetricsReport
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "heartbeat"

        /**
         * Flattens the three sub-reports under the prefixes app_metrics, user_metrics and
         * device_metrics. The SDK errors list is bracketed the same way as the conversion items,
         * so an empty list becomes "[  ]".
         */
        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "app_metrics:maidtracking" to metricsReport.optOutStateReport.maidTracking.toString(),
                "app_metrics:locationtracking" to metricsReport.optOutStateReport.locationTracking.toString(),
                "app_metrics:deviceapptracking" to metricsReport.optOutStateReport.deviceAppTracking.toString(),
                "user_metrics:networkintensity" to metricsReport.userMetricsReport.networkIntensity.toString(),
                "user_metrics:postresults" to metricsReport.userMetricsReport.postResults.toString(),
                "user_metrics:sdkerrors" to "[ ${
                    metricsReport.userMetricsReport.sdkErrors.joinToString()
                } ]",
                "device_metrics:offlineduration" to metricsReport.deviceMetricsReport.offlineDuration.toString(),
                "device_metrics:maidaccess" to metricsReport.deviceMetricsReport.maidAccess.toString(),
                "device_metrics:locationaccess" to metricsReport.deviceMetricsReport.locationAccess.toString(),
                "device_metrics:osversion" to metricsReport.deviceMetricsReport.osVersion
            )

        override val isSessionEvent: Boolean
            get() = false
    }

    class ErrorEvent(
        private val errorKey: String,
        private val errorValue: String?
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "mobile_sdk_error"

        /**
         * A null error value is sent as the literal string "undefined", so the "error:value" key
         * is always present.
         */
        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "error:key" to errorKey,
                "error:value" to (errorValue ?: "undefined")
            )

        override val isSessionEvent: Boolean
            get() = false
    }

    /**
     * Unlike the object events, each use creates a new instance, although the map it produces is
     * always empty.
     */
    class MobileActive() : AnalyticsEvent2() {
        override val eventName: String
            get() = "mobile_active"

        override val properties: HashMap<String, String>
            get() = HashMap()

        override val isSessionEvent: Boolean
            get() = true
    }

    class MobileInactive(
        private val sessionTimeInterval: Long
    ) : AnalyticsEvent2() {
        override val eventName: String
            get() = "mobile_inactive"

        override val properties: HashMap<String, String>
            get() = hashMapOf(
                "session_timeinterval" to sessionTimeInterval.toString()
            )

        override val isSessionEvent: Boolean
            get() = true
    }
}
