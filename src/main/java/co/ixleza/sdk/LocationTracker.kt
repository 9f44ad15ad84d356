/*
 * Fetches one device location on demand and hands it to a LocationService callback. saveEvent
 * stores the callback, then on the main thread either delivers a cached fix younger than the given
 * age or registers this object for live updates from each enabled provider. onLocationChanged
 * delivers the first live fix and unregisters. flush removes any registration, and
 * hasPendingEvents reports whether both location permissions are granted. Disabled providers and
 * exceptions are logged and sent to the container's monitor instead of reaching the callback.
 */
package co.ixleza.sdk

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.locationService.LocationService

internal class LocationTracker(private val context: Context, private val locator: DiContainer): LocationListener, EventSink {

    private var locationManager: LocationManager? = null
    /**
     * Set on every saveEvent call, including to null; handleLocation casts it, so it must be a
     * LocationService.LocationCallbackAdapter.
     */
    private var callback: Identifiable? = null

    init {
        locationManager = with(locator.locationManager()) {
            val criteria = Criteria().apply {
                accuracy = Criteria.ACCURACY_FINE
                powerRequirement = Criteria.POWER_HIGH
                isSpeedRequired = false
                isAltitudeRequired = false
                isBearingRequired = false
                horizontalAccuracy = Criteria.ACCURACY_HIGH
                verticalAccuracy = Criteria.ACCURACY_HIGH
                bearingAccuracy = Criteria.ACCURACY_HIGH
                speedAccuracy = Criteria.ACCURACY_HIGH
            }
            getBestProvider(criteria, false)
            this
        }
    }

    override fun saveEvent(maxAgeMillis: Long, event: Identifiable?) {
        callback = event
        // requestLocationUpdates with a listener needs a Looper thread, and callers run on an
        // executor thread, so the work is posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            // Drops any registration left from an earlier call so listeners do not stack up.
            flush()
            try {
                locationManager?.run {
                    val isGpsEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val isNetworkEnabled = isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    if (!isNetworkEnabled && !isGpsEnabled) {
                        val errorMessage = "All location providers disabled, can't get location"
                        WdkLogger.LogWriter.logError(errorMessage)
                        locator.monitor().setCurrentEvent(ProcessEvent.Location2(errorMessage))
                    } else {
                        var location: Location? = null
                        val networkLocation = getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        val gpsLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        // With no cached fix at all, a live fix is awaited and delivered later
                        // through onLocationChanged.
                        if (networkLocation == null && gpsLocation == null) {
                            requestUpdates(isNetworkEnabled, isGpsEnabled)
                        } else {
                            networkLocation?.let { location = it }
                            // The GPS fix replaces the network one whenever both exist, whichever
                            // is newer.
                            gpsLocation?.let { location = it }

                            // if more than 'maxAgeMillis' old must get coordinates!
                            location?.let {
                                // With maxAgeMillis 600000, a fix 300000 ms old is delivered now;
                                // one 660000 ms old triggers fresh updates instead.
                                if (System.currentTimeMillis() - it.time < maxAgeMillis) { //all ok
                                    handleLocation(it)
                                } else {
                                    requestUpdates(isNetworkEnabled, isGpsEnabled)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                (e.localizedMessage ?: e.message)?.let { it ->
                    WdkLogger.LogWriter.logError(it)
                    locator.monitor().setCurrentEvent(ProcessEvent.Location2(it))
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates(isNetworkEnabled: Boolean, isGpsEnabled: Boolean) {
        locationManager?.run {
            if (isNetworkEnabled) {
                // Zero interval and zero distance ask for every update; onLocationChanged
                // unregisters after the first.
                requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this@LocationTracker)
            }
            if (isGpsEnabled) {
                requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this@LocationTracker)
            }
        }
    }

    override fun flush() {
        locationManager?.removeUpdates(this)
    }

    /**
     * Only true when both fine and coarse permissions are granted; LocationService uses it as its
     * permission check.
     */
    override fun hasPendingEvents(): Boolean {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun onLocationChanged(location: Location) {
        handleLocation(location)
        flush()
    }

    private fun handleLocation(location: Location) {
        WdkLogger.LogWriter.logInfo(
            "Location: longitude = ${location.longitude}; " +
                    "latitude = ${location.latitude} "
        )
        callback?.let { listener ->
            (listener as LocationService.LocationCallbackAdapter).onLocation(EventLocation(location.latitude, location.longitude))
        }
    }

    override fun onProviderDisabled(provider: String) {
        WdkLogger.LogWriter.logInfo("Location provider $provider is disabled")
    }

    override fun onProviderEnabled(provider: String) {
        WdkLogger.LogWriter.logInfo("Location provider $provider is enabled")
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // Status values other than these three are not logged.
        when (status) {
            LocationProvider.OUT_OF_SERVICE -> WdkLogger.LogWriter.logInfo("Location Status Changed: Out of Service")
            LocationProvider.TEMPORARILY_UNAVAILABLE -> WdkLogger.LogWriter.logInfo("Location Status Changed: Temporarily Unavailable")
            LocationProvider.AVAILABLE -> WdkLogger.LogWriter.logInfo("Location Status Changed: Available")
        }
    }
}
