/*
 * Holds the text of two GraphQL mutations; each constant returns its query from getQuery and
 * carries the matching operation name.
 */
package com.alneto.adyen_sdk.data.entities

enum class GraphQLScheme(var operationName: String) {
    makePayment("makePayment") {
        override fun getQuery(): String {
            // In a raw string, $ starts a template, so ${'$'} writes a literal $ for each GraphQL
            // variable; the caller must supply orderNumber, guestToken and adyenRequest.
            return """mutation makePayment(${'$'}orderNumber: String!, ${'$'}guestToken: String!, ${'$'}adyenRequest: JSON!) {
        makePayment(
            orderNumber: ${'$'}orderNumber
            guestToken: ${'$'}guestToken
            adyenRequest: ${'$'}adyenRequest
        ) {
            adyenResponse
            message
            success
            errorsV2 {
                key
                message
            }
            paymentIdentificationParams {
                adyenOrderId
                adyenPaymentMethodType
                internalTransactionId
                __typename
            }
            __typename
        }
    }"""
        }
    },

    setAdditionalDetails("setAdditionalDetails") {
        override fun getQuery(): String {
            // The alias details renames submitPaymentDetails, so the response data appears under
            // the key details.
            return """mutation setAdditionalDetails(${'$'}attributes: SubmitPaymentDetailsAttributes!) {
  details: submitPaymentDetails(attributes: ${'$'}attributes) {
    adyenPaymentMethod
    adyenResultCode
    message
    success
    errorsV2 {
        key
        message
    }
    __typename
  }
}"""
        }
    };

    abstract fun getQuery(): String    }
