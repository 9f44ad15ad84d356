package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/** The system setting SCREEN_BRIGHTNESS (null when unset). */
class ScreenBrightness(application: Application) :
    DeviceParameter(Settings.System.getString(application.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
