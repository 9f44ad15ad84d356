package com.lansano.otpublishers.headless.UI.DataModels

/** One vendor row of a vendor list: id [a], name [b] and consent state [c]. */
data class i(val a: String, val b: String, val c: k)
