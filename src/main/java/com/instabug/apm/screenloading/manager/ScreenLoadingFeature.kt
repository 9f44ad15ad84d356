/*
 * Declares the feature's operations. Only isApiAvailable has a body, and it asks the service
 * locator for a new API checker on every call.
 */
package com.instabug.apm.screenloading.manager

import android.app.Activity
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator

internal interface ScreenLoadingFeature {
    fun startIfEnabled()
    fun syncFeature()
    fun cacheTraces()
    fun startFeature()
    fun finishScreenLoading()
    /**
     * Either argument may be null, so an implementation decides what a missing activity class or
     * time means.
     */
    fun recordEvent(event: Class<out Activity>?, timeMetric: EventTimeMetricCapture?)
    fun recordTimes(startTime: Long?, endTime: Long?)
    fun recordStages(startTime: Long?, ttfdStartTime: Long?, ttidDuration: Long?)

    /** Whether a screen-loading API may be called now; the reason it may not is logged. */
    fun isApiAvailable(apiName: String): Boolean = ScreenLoadingServiceLocator.createApiChecker().isApiEnabled(apiName)
}
