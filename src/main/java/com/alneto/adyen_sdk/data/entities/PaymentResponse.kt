/*
 * A serializable payment outcome of a result code string plus optional errors, with factories for
 * the cancelled and error cases.
 */
package com.alneto.adyen_sdk.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class PaymentResponse(
    val resultCode: String,
    val errors: List<PaymentResponseError>? = emptyList()
) {

    companion object Factory {
        fun cancelled(): PaymentResponse {
            return PaymentResponse(PaymentResultCode.cancelled.value)
        }

        /**
         * Both arguments may be null; the result still holds exactly one error entry.
         */
        fun error(message: String? = null, key: String? = null): PaymentResponse {
            return PaymentResponse(PaymentResultCode.error.value, listOf(PaymentResponseError.error(message, key)))
        }
    }
}
