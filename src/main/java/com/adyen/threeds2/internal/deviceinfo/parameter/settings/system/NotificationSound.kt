package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/** The system setting NOTIFICATION_SOUND (null when unset). */
class NotificationSound(application: Application) :
    DeviceParameter(Settings.System.getString(application.contentResolver, Settings.System.NOTIFICATION_SOUND))
