/*
 * Adds read-only extension properties on Configuration that turn its raw fields into Adyen
 * checkout types. They build an Amount from the currency code and cents, pick an Environment from
 * the sdkEnvironment string, and parse the stored payment-methods JSON into a
 * PaymentMethodsApiResponse.
 */
package com.alneto.adyen_sdk

import com.adyen.checkout.components.model.PaymentMethodsApiResponse
import com.adyen.checkout.components.model.payments.Amount
import com.adyen.checkout.core.api.Environment
import org.json.JSONException
import org.json.JSONObject

val Configuration.amount: Amount
    get() {
        // Wrapping the fields as JSON lets Amount's own serializer read them; currencyCode "EUR"
        // and amountInCents 1050 give {"currency":"EUR","value":1050}.
        val amountJSON = JSONObject(mapOf(
            "currency" to currencyCode,
            "value" to amountInCents,
        ))
        return Amount.SERIALIZER.deserialize(amountJSON)
    }

val Configuration.environment: Environment
    get() {
        // Any string not listed, such as "staging", falls through to the same EUROPE value as
        // "liveEurope".
        return when(sdkEnvironment){
            "local" -> Environment.TEST
            "beta" -> Environment.TEST
            "test" -> Environment.TEST
            "liveEurope" -> Environment.EUROPE
            "liveApse" -> Environment.APSE
            "liveAustralia" -> Environment.AUSTRALIA
            "liveUnitedStates", "liveUS" -> Environment.UNITED_STATES
            "liveIndia" -> Environment.INDIA
            else -> Environment.EUROPE
        }
    }

val Configuration.paymentMethodResponse: PaymentMethodsApiResponse
    @Throws(JSONException::class)
    get() {

        // The JSON is parsed again on each read; malformed JSON throws JSONException from the
        // JSONObject constructor.
        return PaymentMethodsApiResponse.SERIALIZER.deserialize(JSONObject(this.paymentMethodsJson))

    }
