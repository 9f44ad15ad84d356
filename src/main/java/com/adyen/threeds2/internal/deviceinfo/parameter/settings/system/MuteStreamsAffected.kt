package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/** The system setting MUTE_STREAMS_AFFECTED (null when unset). */
class MuteStreamsAffected(application: Application) :
    DeviceParameter(Settings.System.getString(application.contentResolver, Settings.System.MUTE_STREAMS_AFFECTED))
