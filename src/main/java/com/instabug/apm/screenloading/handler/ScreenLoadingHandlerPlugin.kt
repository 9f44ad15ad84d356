/*
 * Extends ActivityCallbacks, so an implementation also gets every lifecycle event with an empty
 * default and overrides only the ones it needs.
 */
package com.instabug.apm.screenloading.handler

import com.instabug.apm.uitrace.activitycallbacks.ActivityCallbacks

/** The cross-platform screen-loading handler: the host reports each screen's loading times. */
internal interface ScreenLoadingHandlerPlugin : ActivityCallbacks {
    fun cacheTrace()
    fun endTrace()
    fun reportEndScreenLoading(uiTime: Long, uiTraceId: Long)
    fun reportScreenLoading(uptimeStart: Long, uptimeEnd: Long, uiTraceId: Long)
}
