/*
 * paymentMethods is null when the key is missing or is not an array; deserialize does not throw.
 */
package com.adyen.checkout.components.model

import org.json.JSONArray
import org.json.JSONObject

/** The payment methods that the shopper may choose from. */
class PaymentMethodsApiResponse(val paymentMethods: JSONArray?) {
    companion object SERIALIZER {
        fun deserialize(json: JSONObject) = PaymentMethodsApiResponse(json.optJSONArray("paymentMethods"))
    }
}
