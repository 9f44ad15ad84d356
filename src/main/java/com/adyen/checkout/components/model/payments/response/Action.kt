/*
 * Reads both fields with optString, so an absent key yields null rather than an exception.
 */
package com.adyen.checkout.components.model.payments.response

import org.json.JSONObject

/** An action that the shopper must take before the payment ends, such as a redirect. */
class Action(val type: String?, val paymentData: String?) {
    companion object SERIALIZER {
        fun deserialize(json: JSONObject) = Action(json.optString("type", null), json.optString("paymentData", null))
    }
}
