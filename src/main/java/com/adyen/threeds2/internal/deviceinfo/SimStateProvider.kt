/*
 * Supplies a SimState device parameter, built from the held Application, each time it is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimState

/**
 * Provides [SimState].
 */
internal class SimStateProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter = SimState(application)
}
