package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.OTPCUIProperty

/** UI data of the consent screen: themed properties [t], plain title [h] and description [g]. */
data class a(val t: OTPCUIProperty?, val h: String?, val g: String?)
