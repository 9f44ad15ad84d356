/*
 * Keeps this device's id and push token and reports facts about the device. The id and token live
 * in the device DAO reached through SdkManager. saveDeviceId adds a row only when an API key is
 * set, and setDeviceId writes a new record when the given id differs from the stored one. The
 * atomic flags can be read and set safely across coroutines. The getters read locale, time zone,
 * build fields and app version on each call, so their values follow runtime changes. A shared
 * instance is held in the companion's AtomicReference.
 */
package com.belmefen.sdk.internal.notification

import androidx.appcompat.R as AppCompatR
import android.os.Build
import android.util.Log
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.internal.data.FontRetrievalHelper
import com.belmefen.sdk.internal.events.DeviceData
import com.belmefen.sdk.internal.tasks.getPackageInfo2
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DeviceIdProvider {
    val busy = AtomicBoolean(false)

    /** Whether this device was created on, or loaded from, the server since the SDK started. */
    val sent = AtomicBoolean(false)

    /**
     * Returns the very same AtomicBoolean as sent, so a change made through either name is seen
     * through both.
     */
    val registered get() = sent

    /** Whether a device update is on its way. */
    val updatePending = AtomicBoolean(false)

    suspend fun fetchId(): String? = getDeviceId()

    /** A stored id is looked up on the server; without one, the device is created. */
    suspend fun needsUpdate(): Boolean = hasDeviceId()

    /** Keeps the id that the server gave this device, in place of any other. */
    suspend fun setDeviceId(id: String) {
        // Nothing is written when the id already matches; otherwise the new record pairs the id
        // with the currently stored token and -1.
        if (getDeviceId() != id) {
            FontRetrievalHelper.retrieveFonts(SdkManager.create().getDeviceDao(), DeviceData(id, getStoredToken(), -1))
        }
    }

    suspend fun saveToken(token: String?) = SdkManager.create().getDeviceDao().updateTokenQuery(token)

    suspend fun getStoredToken(): String? = getToken()

    fun getLocale(): String = Locale.getDefault().toString()
    fun getTimeZone(): String = TimeZone.getDefault().id
    fun getHardwareName(): String = Build.MANUFACTURER
    fun getHardwareVersion(): String = Build.MODEL
    fun getOS() = "Android"
    fun getOSVersion(): String = Build.VERSION.RELEASE
    fun getSdkVersion(): String? = Marigold::class.java.`package`?.implementationVersion
    fun getPlatform() = "Android"
    fun getPushPlatform() = "fcm"
    fun getBadge() = MessageCache.unreadMessageCount
    fun getAppVersion(): String? = SdkManager.create().context?.getPackageInfo2()?.versionName
    fun getAPIVersion() = Build.VERSION.SDK_INT
    fun areNotificationsAllowed() = AppCompatR.string.a()

    suspend fun hasDeviceId(): Boolean {
        val sequence = getDeviceId()
        // A null id and an empty id both give false; only a non-empty stored id counts as present.
        return !(sequence == null || sequence.isEmpty())
    }

    companion object {
        suspend fun getDeviceId(): String? {
            val deviceId = SdkManager.getInstance().getDeviceDao()
            return deviceId.getDeviceIdQuery()

        }


        suspend fun getToken(): String? {
            val token = SdkManager.getInstance().getDeviceDao()
            return token.getTokenQuery()

        }
        val instance = AtomicReference(DeviceIdProvider())

        suspend fun updateDeviceRecord(s: String) {
            val deviceHolder= SdkManager.getInstance().getDeviceDao()
            deviceHolder.updateDeviceIdQuery(s)
        }


    }

    suspend fun saveDeviceId(deviceId: String) {

        // With an empty API key nothing is stored, and the error is logged only in debug builds.
        if(SdkManager.create().config.apiKey.length > 0) {
            val dao = SdkManager.create().getDeviceDao()
            val existing = dao.findByDeviceId(deviceId)
            // An existing row with this id is left as it is, so calling this twice with the same
            // id adds no second row.
            if (existing == null) {

                dao.insert(DeviceData(deviceId, null, -1))

            }
        } else if(BuildUtils.DEBUG) {
            Log.e("Marigold", "Unable to save device Id '$deviceId' without an App Key")
        }
    }
}
