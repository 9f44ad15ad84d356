/*
 * Maps each result code to the string stored in PaymentResponse.resultCode; the PaymentResponse
 * factories use the cancelled and error values.
 */
package com.alneto.adyen_sdk.data.entities

enum class PaymentResultCode(var value: String) {
    authorised("Authorised"),
    refused("Refused"),
    pending("Pending"),
    cancelled("Cancelled"),
    error("Error"),
    received("Received"),
    redirectShopper("RedirectShopper"),
    identifyShopper("IdentifyShopper"),
    challengeShopper("ChallengeShopper"),
    presentToShopper("PresentToShopper")
}
