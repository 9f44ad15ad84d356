package com.lansano.otpublishers.headless.UI.DataModels

/** Banner data of the vendor list; [a] is the button colour. */
data class l(val a: String?)
