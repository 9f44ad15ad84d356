/*
 * remainingAmount goes through Amount.deserialize only when it is a JSON object; otherwise it is
 * null.
 */
package com.adyen.checkout.components.model.payments.response

import com.adyen.checkout.components.model.payments.Amount
import org.json.JSONObject

/** The order that a payment belongs to, with what is still to pay. */
class OrderResponse(val remainingAmount: Amount?) {
    companion object SERIALIZER {
        fun deserialize(json: JSONObject) = OrderResponse(json.optJSONObject("remainingAmount")?.let { Amount.deserialize(it) })
    }
}
