package com.adyen.threeds2.internal.deviceinfo.parameter

/** One value of the 3DS2 device information, read from the device when the parameter is made. */
abstract class DeviceParameter(val value: Any?)
