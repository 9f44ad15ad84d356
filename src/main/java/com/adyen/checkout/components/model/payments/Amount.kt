/*
 * A missing currency becomes null, and a missing or non-numeric value becomes 0.
 */
package com.adyen.checkout.components.model.payments

import org.json.JSONObject

/** An amount in minor units, e.g. 1999 for 19.99. */
class Amount(val currency: String?, val value: Long) {
    companion object SERIALIZER {
        fun deserialize(json: JSONObject) = Amount(json.optString("currency", null), json.optLong("value"))
    }
}
