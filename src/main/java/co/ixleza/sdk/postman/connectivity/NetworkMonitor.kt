/*
 * Tracks default-network connectivity and records how long the device was offline. start()
 * registers a ConnectivityManager callback whose onAvailable and onLost route to
 * onNetworkAvailable and onNetworkLost. onNetworkLost stores the moment the connection dropped.
 * onNetworkAvailable turns that stored moment into an offline duration in seconds, passes it to
 * the monitor's setTimeout and resets the stored value to -1. Errors from the connectivity service
 * are reported as process events rather than thrown.
 */
package co.ixleza.sdk.postman.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.Session2
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.di.DiContainer
import java.util.concurrent.TimeUnit

internal class NetworkMonitor(private val locator: DiContainer) : Session2 {

    /**
     * Holds the registered callback; null means nothing is registered, so stop() does nothing.
     */
    private var callback: ConnectivityManager.NetworkCallback? = null

    override fun stop() {
        callback?.let {
            // Cleared before the unregister call, so a second stop() finds nothing to unregister
            // even if this call throws.
            callback = null
            locator.connectivityManager().unregisterNetworkCallback(it)
        }
    }

    override fun start() {
        // Any earlier callback is unregistered first, so repeated start() calls leave at most one
        // registered callback.
        stop()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                onNetworkLost()
            }
        }
        // Stored once registered, so a later stop() never unregisters a callback that was refused.
        try {
            locator.connectivityManager()
                .registerDefaultNetworkCallback(callback)
            this.callback = callback
        } catch (e: Exception) {
            locator.monitor().setCurrentEvent(ProcessEvent.ConnectivityManagerCallback(describeException(e)))
        }
    }

    fun isNetworkAvailable(): Boolean {
        return try {
            // A missing active network or missing capabilities falls through to false.
            locator.connectivityManager().activeNetwork?.let { network ->
                locator.connectivityManager()
                    .getNetworkCapabilities(network)
            }?.let { capabilities ->
                // Only Wi-Fi, cellular, Ethernet and Bluetooth transports count as connected
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    else -> false
                }
            } ?: false
        } catch (e: Exception) {
            locator.monitor().setCurrentEvent(ProcessEvent.ConnectivityManagerCapabilities(describeException(e)))
            false
        }
    }

    fun onNetworkAvailable() {
        val status = isNetworkAvailable()
        val lastTime = locator.storage().lostConnectionTime

        // A positive lastTime means a loss was recorded; resetting it to -1 keeps a repeated
        // onAvailable from reporting again. Example: lost at 1,000,000 ms, available at 1,090,500
        // ms gives 90 seconds, because toSeconds truncates.
        if (status && lastTime > 0) {
            locator.storage().setLostConnectionTime(-1)
            val period = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastTime)
            WdkLogger.LogWriter.logInfo("Network available, was offline for $period seconds")
            locator.monitor().setTimeout(period)
        }
    }

    fun onNetworkLost() {
        val status = isNetworkAvailable()

        // The loss is recorded only when no counted transport remains; a second loss overwrites
        // the earlier stored time.
        if (!status) {
            WdkLogger.LogWriter.logWarn("Network connection disabled!")
            locator.storage().setLostConnectionTime(System.currentTimeMillis())
        }
    }

    /**
     * A null localized message or cause message becomes "None", and trimIndent strips the shared
     * indentation from the string.
     */
    private fun describeException(e: Exception) =
        """
                {"ExceptionType": "${e::class.java.name}", "LocalizedMessage": "${e.localizedMessage
            ?: "None"}", "CauseMessage": "${e.cause?.message ?: "None"}"}
                """.trimIndent()
}
