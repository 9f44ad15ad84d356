package com.lansano.otpublishers.headless.UI.UIProperty

/** Themed texts of the consent screen: title [g] and description [k]. */
class OTPCUIProperty(val g: TextProperty?, val k: b0?)
