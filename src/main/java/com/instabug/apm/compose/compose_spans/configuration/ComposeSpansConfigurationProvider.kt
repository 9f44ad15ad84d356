/*
 * Getters and setters for compose-span settings: the feature switch, the custom-layout backend
 * switch, a layout switch, and the request and store limits, plus reset.
 */
package com.instabug.apm.compose.compose_spans.configuration

internal interface ComposeSpansConfigurationProvider {
    fun getFeatureEnabled(): Boolean
    fun getComposeCustomLayoutBEEnabled(): Boolean
    fun getRequestLimit(): Int
    fun getStoreLimit(): Int
    fun getEnabled(): Boolean
    fun setFeatureEnabled(isEnabled: Boolean)
    fun setComposeCustomLayoutBEEnabled(isEnabled: Boolean)
    fun setLayoutEnabled(isEnabled: Boolean)
    fun setRequestLimit(limit: Int)
    fun setStoreLimit(limit: Int)
    fun reset()
}
