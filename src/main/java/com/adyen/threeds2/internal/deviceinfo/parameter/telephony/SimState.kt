package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/** The SIM card's state, a TelephonyManager.SIM_STATE_* value. */
class SimState(application: Application) :
    DeviceParameter((application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState)
