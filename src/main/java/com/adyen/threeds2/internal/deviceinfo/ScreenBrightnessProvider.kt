/*
 * Callable that creates a ScreenBrightness device parameter from the Application it was given.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightness

/**
 * Provides [ScreenBrightness].
 */
internal class ScreenBrightnessProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * A new ScreenBrightness is built per call, so repeated calls yield separate objects.
     */
    override fun invoke(): DeviceParameter = ScreenBrightness(application)
}
