/*
 * Holds payment session settings as one immutable value that kotlinx.serialization encodes and
 * decodes, with the endpoints nested inside it.
 */
package com.alneto.adyen_sdk

import kotlinx.serialization.Serializable

/**
 * Fields without a default must be present when decoding, or decoding fails; the nullable ones
 * default to null and may be left out.
 */
@Serializable
data class Configuration(
    val additionalData: Map<String, Boolean>? = null,
    val amountInCents: Int,
    val appName: String,
    val countryCode: String? = null,
    val currencyCode: String,
    val endpoints: Endpoints,
    val guestToken: String,
    val lineItems: List<Map<String, String>>? = null,
    val orderNumber: String,
    val paymentMethodsJson: String,
    val reference: String? = null,
    val returnUrl: String,
    val sdkClientKey: String,
    val sdkEnvironment: String,
    val shopperEmail: String? = null,
    val shopperLocale: String,
    val shopperReference: String? = null,
    val showStorePayment: Boolean,
)
