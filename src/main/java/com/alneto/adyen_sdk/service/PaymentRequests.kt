/*
 * Assembles GraphQL request bodies as JSONObjects, wrapping each mutation's variables in the
 * scheme's operation name and query. The payment request embeds a reparsed copy of the drop-in
 * data, so adding returnUrl leaves the caller's object unchanged. In the details request, a null
 * paymentIdentification or details is omitted, because org.json's put with a null value removes
 * the key.
 */
package com.alneto.adyen_sdk.service

import com.adyen.checkout.components.ActionComponentData
import com.alneto.adyen_sdk.data.entities.GraphQLScheme
import org.json.JSONObject

/**
 * The shared envelope is an object with operationName, query and variables.
 */
private fun graphQLRequest(scheme: GraphQLScheme, variables: JSONObject) = JSONObject()
    .put("operationName", scheme.operationName)
    .put("query", scheme.getQuery())
    .put("variables", variables)

/** The makePayment mutation: the drop-in's payment data, with the return URL, for the order. */
fun createPaymentRequest(paymentComponentData: JSONObject, orderNumber: String, guestToken: String, returnUrl: String) =
    graphQLRequest(GraphQLScheme.makePayment, JSONObject()
        .put("orderNumber", orderNumber)
        .put("guestToken", guestToken)
        .put("adyenRequest", JSONObject(paymentComponentData.toString()).put("returnUrl", returnUrl)))

/** The setAdditionalDetails mutation: an action's details, with the payment they complete. */
fun createPaymentDetailsRequest(actionComponentData: ActionComponentData, paymentIdentification: JSONObject?, orderNumber: String, guestToken: String) =
    graphQLRequest(GraphQLScheme.setAdditionalDetails, JSONObject().put("attributes", JSONObject()
        .put("orderNumber", orderNumber)
        .put("guestToken", guestToken)
        .put("paymentIdentificationParams", paymentIdentification)
        .put("adyenRequest", JSONObject()
            .put("paymentData", actionComponentData.paymentData)
            .put("details", actionComponentData.details))))

/**
 * Serializes with a two-space indent per nesting level.
 */
fun JSONObject.toStringPretty(): String = toString(2)
