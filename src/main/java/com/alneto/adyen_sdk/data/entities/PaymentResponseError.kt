/*
 * A serializable error entry whose message and key may be null; the factory passes both straight
 * to the constructor.
 */
package com.alneto.adyen_sdk.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class PaymentResponseError(
    val message: String?,
    val key: String?
) {
    companion object Factory {
        fun error(message: String?, key: String?): PaymentResponseError {
            return PaymentResponseError(message, key)
        }
    }
}
