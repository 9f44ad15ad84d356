/*
 * Forwards the underscore-prefixed CP entry points to one APM implementation. @JvmStatic lets Java
 * code call them as static methods. Each call passes its arguments through unchanged and returns
 * whatever the implementation returns.
 */
package com.instabug.apm

import com.instabug.apm.configuration.cp.FeatureAvailabilityCallback
import com.instabug.apm.di.ApmDependencies

object InternalAPM {
    /**
     * Obtained from ApmDependencies on the first call to any entry point, not when the object
     * loads. The default lazy is synchronized, so all threads share one instance.
     */
    private val apmImplementation: ApmImplementationProvider by lazy { ApmDependencies.provideApmImplementation() }

    @JvmStatic
    fun _startUiTraceCP(
        screenName: String,
        microTimeStamp: Long,
        traceId: Long
    ) {
        apmImplementation.startUiTrace(screenName, microTimeStamp, traceId)
    }

    @JvmStatic
    fun _endScreenLoadingCP(timeStampMicro: Long, uiTraceId: Long) {
        apmImplementation.endScreenLoading(timeStampMicro, uiTraceId)
    }

    @JvmStatic
    fun _reportScreenLoadingCP(
        startTimeStampMicro: Long,
        durationMicro: Long,
        uiTraceId: Long
    ) {
        apmImplementation.reportScreenLoading(startTimeStampMicro, durationMicro, uiTraceId)
    }

    /**
     * One overload reports availability through the callback; the other returns the
     * implementation's result directly.
     */
    @JvmStatic
    fun _isFeatureEnabledCP(
        feature: String,
        apiName: String,
        callback: FeatureAvailabilityCallback
    ) = apmImplementation.isFeatureEnabled(feature, apiName, callback)

    @JvmStatic
    fun _isFeatureEnabledCP(feature: String, apiName: String) =
        apmImplementation.isFeatureEnabled(feature, apiName)
}
