/*
 * Adds a property that serializes a PaymentResponse to JSON text.
 */
package com.alneto.adyen_sdk.data.entities

import kotlinx.serialization.json.Json

val PaymentResponse.toJsonString: String
    get() {
        return Json.encodeToString(PaymentResponse.serializer(), this)
    }
