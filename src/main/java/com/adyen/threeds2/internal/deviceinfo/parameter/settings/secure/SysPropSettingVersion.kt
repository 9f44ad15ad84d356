package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.os.SystemProperties
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/** The version of the secure settings, which the system property sys.settings_secure_version counts. */
class SysPropSettingVersion : DeviceParameter(SystemProperties.get("sys.settings_secure_version"))
