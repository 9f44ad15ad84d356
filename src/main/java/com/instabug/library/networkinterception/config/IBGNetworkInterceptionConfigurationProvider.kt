/*
 * Declares settable availability flags for the generated and the captured trace id, an enabled
 * query for each, an overall external trace id query, a percentage setter and a reset.
 */
package com.instabug.library.networkinterception.config

/** Whether W3C trace ids go on the app's requests: the generated ones, and the captured ones. */
interface IBGNetworkInterceptionConfigurationProvider {
    var isAttachingGeneratedW3CExternalTraceIdFeatureAvailable: Boolean
    var isAttachingCapturedW3CExternalTraceIdFeatureAvailable: Boolean
    fun reset()
    fun isAttachingGeneratedW3CExternalTraceIdEnabled(): Boolean
    fun isAttachingCapturedW3CExternalTraceIdEnabled(): Boolean
    fun isW3CNetworkExternalTraceIdEnabled(): Boolean
    fun setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(percentage: Double)
}
