/*
 * Produces a NotificationSound device parameter for the held Application whenever it is called as
 * a function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.NotificationSound

/**
 * Provides [NotificationSound].
 */
internal class NotificationSoundProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * No instance is reused, because every call creates a new one.
     */
    override fun invoke(): DeviceParameter = NotificationSound(application)
}
