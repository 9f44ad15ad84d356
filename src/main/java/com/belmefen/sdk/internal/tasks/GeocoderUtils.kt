/*
 * Turns a latitude and longitude into at most one Address, suspending until the platform geocoder
 * answers.
 */
package com.belmefen.sdk.internal.tasks

import android.location.Address
import android.location.Geocoder
import com.belmefen.sdk.internal.notification.BuildUtils
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("DEPRECATION")
suspend fun Geocoder.reverseGeocode(latitude: Double, longitude: Double) = suspendCancellableCoroutine<List<Address>> { continuation ->
    // Android 13 and later deliver the result through an asynchronous listener.
    if (BuildUtils.isAndroid13OrLater()) {
        getFromLocation(
            latitude,
            longitude,
            1,
            GeocodeCallback(continuation)
        )
    } else {
        // Older versions block on the deprecated synchronous call, hence the suppression. A null
        // result and an IOException both resume with an empty list, while other exceptions escape
        // the coroutine.
        try {
            val addresses: List<Address> = getFromLocation(latitude, longitude, 1) ?: emptyList()
            continuation.resume(addresses)
        } catch (e: IOException) {
            if (BuildUtils.DEBUG) android.util.Log.e("Larkspur", "Failed to get geocode info from location: ${e.localizedMessage}")
            continuation.resume(emptyList())
        }
    }
}
