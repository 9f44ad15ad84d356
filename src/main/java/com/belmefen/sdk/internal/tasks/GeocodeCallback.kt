/*
 * Adapts the asynchronous Geocoder listener to a suspended coroutine by resuming the held
 * continuation with the addresses.
 */
package com.belmefen.sdk.internal.tasks

import android.location.Address
import android.location.Geocoder
import android.util.Log
import com.belmefen.sdk.internal.notification.BuildUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class GeocodeCallback(
    private val continuation: CancellableContinuation<List<Address>>
) : Geocoder.GeocodeListener {
    override fun onGeocode(addressList: MutableList<Address>) {
        continuation.resume(addressList)
    }

    override fun onError(errorMessage: String?) {
        if (BuildUtils.DEBUG) {
            Log.e("Marigold", "Failed to get geocode info from location: $errorMessage")
        }
        // Errors resume with an empty list instead of throwing, so a failure looks the same to
        // callers as a location with no addresses.
        continuation.resume(listOf())
    }
}
