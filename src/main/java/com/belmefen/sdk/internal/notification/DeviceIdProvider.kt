package com.belmefen.sdk.internal.notification

import androidx.appcompat.R as AppCompatR
import androidx.media3.common.Rating
import com.belmefen.sdk.internal.events.DeviceData
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DeviceIdProvider {
    val busy = AtomicBoolean(false)

    suspend fun hasDeviceId(): Boolean {
        val sequence = getDeviceId()
        // Both null and empty count as no device id.
        return !(sequence == null || sequence.isEmpty())
    }

    companion object {
        suspend fun getDeviceId(): String? {
            val deviceId = SdkManager.getInstance().deviceHolder.deviceDao()
            return deviceId.getDeviceIdQuery()

        }


        suspend fun getToken(): String? {
            val token = SdkManager.getInstance().deviceHolder.deviceDao()
            return token.getTokenQuery()

        }
        /**
         * Shared instance, created once when the companion is first initialised.
         */
        val instance = AtomicReference(DeviceIdProvider())

        suspend fun updateDeviceRecord(s: String) {
            val deviceHolder= SdkManager.getInstance().deviceHolder.deviceDao()
            deviceHolder.updateDeviceIdQuery(s)
        }


    }

    suspend fun saveDeviceId(deviceId: String) {

        // Saving requires a non-empty app key. Without one, the id is discarded, and a log appears
        // only in debug builds.
        if(Rating.a().config.appKey.length > 0) {
            val dao = Rating.a().deviceHolder.deviceDao()
            val existing = dao.findByDeviceId(deviceId)
            // Inserts only when no row already holds this id, so repeated calls with the same id
            // add nothing.
            if (existing == null) {

                dao.insert(DeviceData(-1, deviceId, null))

            }
        } else if(BuildUtils.DEBUG) {
            Rating.b()
            AppCompatR.string.e("Marigold", "Unable to save device Id '$deviceId' without an App Key")
        }
    }
}
