package com.alneto.adyen_sdk

import kotlinx.serialization.Serializable

/**
 * Only baseUrl is required; the other fields default to null when missing from the input.
 */
@Serializable
data class Endpoints(
    val baseUrl: String,
    val defaultRequestHeaders: Map<String, String>? = null,
    val paymentDetails: String? = null,
    val payments: String? = null
) {
    /** The GraphQL server: baseUrl, unless the system property adyen.baseUrl names another. */
    val serverUrl: String get() = System.getProperty("adyen.baseUrl") ?: baseUrl
}
