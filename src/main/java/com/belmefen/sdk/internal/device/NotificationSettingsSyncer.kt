package com.belmefen.sdk.internal.device

import androidx.appcompat.R
import com.belmefen.sdk.internal.notification.SdkManager
import org.json.JSONObject

/**
 * Syncs the current notification permission state to the server.
 * Only sends an update if the state has changed.
 */
class NotificationSettingsSyncer : BaseRequest() {

    override suspend fun performRequest() {
        fetchToken()

        // Read once here and compared with the stored value; the body reads it again separately.
        val notificationsEnabled = R.string.a()
        val deviceDao = SdkManager.sharedInstance!!.getDeviceDao()

        // Don't make a request if the notification setting hasn't changed
        if (deviceDao.getNotificationsEnabled() == notificationsEnabled) return

        // Called only once the setting has changed and before the body is built.
        R.string.b()
        val deviceObj = JSONObject()

        // Add whether or not notifications are allowed by the user
        deviceObj.put("notifications_allowed", R.string.a())

        // Wrap the dict in our main "device" object
        val json = JSONObject()
        json.put("device", deviceObj)
        // The stored setting is updated only after the body is stored, so an exception before this
        // line leaves the old value and the next run retries.
        storeJson(json)

        // Store new notification setting to db
        deviceDao.updateNotificationsEnabled(notificationsEnabled)
    }
}
