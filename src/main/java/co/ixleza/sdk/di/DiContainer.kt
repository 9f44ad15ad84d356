/*
 * Holds one lazily built instance of each SDK component and returns that same instance on every
 * request. Several accessors are aliases that return the same object. Each component receives the
 * container itself and fetches its collaborators through it on demand, so creation order is
 * decided by first use rather than declaration order.
 */
package co.ixleza.sdk.di

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import co.ixleza.sdk.Emitter
import co.ixleza.sdk.EventBuffer
import co.ixleza.sdk.EventDatabase
import co.ixleza.sdk.EventEntityMapper
import co.ixleza.sdk.ForegroundTracker
import co.ixleza.sdk.LocationTracker
import co.ixleza.sdk.ModifiableEventFilter
import co.ixleza.sdk.ObserverV2
import co.ixleza.sdk.SharedPrefsStore
import co.ixleza.sdk.locationService.LocationService
import co.ixleza.sdk.postman.aaid.AdvertisingIdProvider
import co.ixleza.sdk.postman.activesession.ActiveSessionManager
import co.ixleza.sdk.postman.connectivity.NetworkMonitor
import co.ixleza.sdk.postman.info.PostmanInfo
import co.ixleza.sdk.postman.keeper.SqliteKeeper
import co.ixleza.sdk.postman.metricService.MetricReporter
import co.ixleza.sdk.postman.optin.OptInSender
import co.ixleza.sdk.postman.pusher.builder.HttpPusher
import co.ixleza.sdk.postman.pusher.impl.EventPusher
import co.ixleza.sdk.postman.pusher.repository.PusherRepository
import co.ixleza.sdk.postman.verification.WebsiteVerifier

/**
 * The SDK's service locator: each component is created once, on first use, and the same instance
 * is handed to every caller.
 */
class DiContainer(context: Context) : Emitter {
    /**
     * Falls back to the passed context when applicationContext returns null.
     */
    private val context: Context = context.applicationContext ?: context
    /**
     * Kotlin's lazy is synchronized by default, so each component is built only once even when
     * several threads ask for it first.
     */
    private val prefs by lazy { SharedPrefsStore(this.context) }
    private val foreground by lazy { ForegroundTracker() }
    /**
     * A component's constructor must not, directly or through other components, request itself
     * from the container, because lazy would run the same initializer again recursively.
     */
    private val verifier by lazy { WebsiteVerifier(this) }
    private val repository by lazy { PusherRepository(this, HttpPusher()) }
    private val metrics by lazy { MetricReporter(this) }
    private val location by lazy { LocationService(this) }
    private val locationSink by lazy { LocationTracker(this.context, this) }
    private val aaid by lazy { AdvertisingIdProvider(this) }
    private val filter by lazy { ModifiableEventFilter() }
    private val pusher by lazy { EventPusher(this) }
    private val sqlite by lazy { SqliteKeeper(this) }
    private val database by lazy { EventDatabase(this.context, "ixleza_events.db", this) }
    private val buffer by lazy { EventBuffer(this) }
    private val sessions by lazy { ActiveSessionManager(this) }
    private val network by lazy { NetworkMonitor(this) }
    private val optIn by lazy { OptInSender(this) }
    private var info: PostmanInfo? = null

    internal fun eventFilter() = filter
    /**
     * lifecycleCallbacks and appLifecycle return the same ForegroundTracker.
     */
    internal fun lifecycleCallbacks() = foreground
    internal fun appLifecycle() = foreground
    /**
     * advertisingIdTracker, identifierProvider and observers all return one AdvertisingIdProvider.
     */
    fun advertisingIdTracker() = aaid
    fun identifierProvider() = aaid
    fun observers() = aaid
    /**
     * locationTracker and locationProvider share one LocationService. eventSink returns the
     * separate LocationTracker.
     */
    fun locationTracker() = location
    fun locationProvider() = location
    internal fun eventSink() = locationSink
    /**
     * These system services are fetched on every call, not cached. The non-null cast throws if
     * getSystemService returns null.
     */
    fun locationManager() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    fun connectivityManager() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * websiteManager and websiteVerifier return the same WebsiteVerifier.
     */
    internal fun websiteManager() = verifier
    internal fun websiteVerifier() = verifier
    internal fun requestApi() = repository
    internal fun dispatcher() = pusher
    /**
     * Returns EventEntityMapper referenced as a value, not a newly built instance per call.
     */
    internal fun eventMapper() = EventEntityMapper
    internal fun keeper() = sqlite
    internal fun databaseHelper() = database
    internal fun eventStore() = buffer
    fun sessionManager() = sessions
    internal fun lifecycleObserver() = network
    fun monitor() = metrics
    fun optInSender() = optIn
    /**
     * storage, config, preferences, sdkPreferences and settings all return the one
     * SharedPrefsStore.
     */
    internal fun storage() = prefs
    internal fun config() = prefs
    internal fun preferences() = prefs
    internal fun sdkPreferences() = prefs
    internal fun settings() = prefs

    /** The one PostmanInfo; the session timeout given on the first call is kept. */
    @Synchronized
    fun postmanInfo(sessionTimeoutMinutes: Int): ObserverV2 =
        info ?: PostmanInfo(context, sessionTimeoutMinutes, this).also { info = it }
}
