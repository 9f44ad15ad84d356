/*
 * Singleton callable yielding a SysPropSettingVersion device parameter, and unlike the other
 * providers it needs no Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SysPropSettingVersion

/**
 * Provides [SysPropSettingVersion].
 */
internal object SysPropSettingVersionProvider :
    () -> DeviceParameter {

    /**
     * Returns a new instance on each call, even though the provider itself is shared.
     */
    override fun invoke(): DeviceParameter = SysPropSettingVersion()
}
