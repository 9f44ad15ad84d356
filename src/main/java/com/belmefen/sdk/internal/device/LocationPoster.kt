/*
 * Builds a JSON body with the device's latitude and longitude, adds city and country when reverse
 * geocoding returns an address, and sends it with the resolved device id through the API client.
 * performRequest builds the body first, so geocoding finishes before the network call starts.
 */
package com.belmefen.sdk.internal.device

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.tasks.reverseGeocode
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts the device's geographic location to the Marigold API.
 *
 * Request body:
 * ```json
 * {
 *   "location": {
 *     "latitude": "0.0",
 *     "longitude": "0.0",
 *     "city": "...",
 *     "country": "..."
 *   }
 * }
 * ```
 */
class LocationPoster(val location: Location) : BaseRequest() {

    override suspend fun performRequest() {
        val body = buildLocationJson()
        Pack.apiClient().api.updateLocation(
            deviceId = resolveDeviceId(),
            locationJson = body
        )
    }

    suspend fun buildLocationJson(): JSONObject {
        val root = JSONObject()
        // The shared instance must exist before this call. A null context only skips geocoding.
        val context = SdkManager.sharedInstance!!.context

        // Geocoding runs only when a geocoder is present and a context exists. Otherwise the body
        // carries coordinates alone.
        val geocodeResults: List<Address> = if (Geocoder.isPresent() && context != null) {
            val geocoder = Geocoder(context)
            geocoder.reverseGeocode(location.latitude, location.longitude)
        } else {
            emptyList()
        }

        val locObj = JSONObject()
        try {
            locObj.put("latitude", location.latitude.toString())
            locObj.put("longitude", location.longitude.toString())

            if (geocodeResults.isNotEmpty()) {
                val address = geocodeResults[0]

                // Use the locality as city, falling back to the sub-admin area when it is missing or empty.
                val city = address.locality?.takeIf { it.isNotEmpty() } ?: address.subAdminArea
                // putOpt leaves the key out when the value is null, so city or country may be
                // absent.
                locObj.putOpt("city", city)

                locObj.putOpt("country", address.countryName)
            }

            root.put("location", locObj)
        } catch (e: JSONException) {
            // On a JSON error, the root is returned without the location object.
            if (BuildUtils.DEBUG) {
                Log.e("PostLocationRunnable", "Failed to build JSON body for location POST: ${e.localizedMessage}")
            }
        }
        return root
    }
}
