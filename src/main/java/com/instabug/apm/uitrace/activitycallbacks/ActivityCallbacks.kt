/*
 * CompositeUiTraceActivityCallbacks drives these methods, calling an event's on… and dispatch…
 * pair one after the other with the same capture object. An implementation can rely on both halves
 * of an event carrying one instant.
 */
package com.instabug.apm.uitrace.activitycallbacks

import android.app.Activity
import android.os.Bundle
import com.instabug.apm.model.EventTimeMetricCapture

/**
 * Activity lifecycle as APM's handlers take it, each with the time it happened. The `on…` calls carry a time
 * (creation) or the UI trace id (resume); the `dispatch…` calls carry the id of the UI trace that the activity's
 * screen is loaded for. Every method does nothing unless a handler overrides it.
 */
interface ActivityCallbacks {
    /**
     * lastInteractionTimeMicro receives the capture's microTime, a monotonic value, and not its
     * wall-clock timeStampMicro.
     */
    fun onActivityPreCreated(activity: Activity, bundle: Bundle?, timeMetric: EventTimeMetricCapture, lastInteractionTimeMicro: Long) {}
    fun onActivityCreated(activity: Activity, bundle: Bundle?, timeMetric: EventTimeMetricCapture, lastInteractionTimeMicro: Long) {}
    fun onActivityResumed(activity: Activity, timeMetric: EventTimeMetricCapture, traceId: Long) {}
    fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    /**
     * activityClassName receives the activity's UI trace id, and pre-create and create get the
     * same value for one activity.
     */
    fun dispatchPreCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture, activityClassName: Long) {}
    fun dispatchCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture, activityClassName: Long) {}
    /**
     * These phases have no on… counterpart and reach handlers only through dispatch…. Stop,
     * save-state and destroy have no method here at all.
     */
    fun dispatchPostCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture) {}
    fun dispatchPreStarted(activity: Activity, metric: EventTimeMetricCapture) {}
    fun dispatchStarted(activity: Activity, metric: EventTimeMetricCapture) {}
    fun dispatchPostStarted(activity: Activity, metric: EventTimeMetricCapture) {}
    fun dispatchPreResumed(activity: Activity, metric: EventTimeMetricCapture) {}
    /**
     * Here activityClassName is the trace id that ends at this resume, equal to the traceId passed
     * to onActivityResumed.
     */
    fun dispatchResumed(activity: Activity, metric: EventTimeMetricCapture, activityClassName: Long) {}
    fun dispatchPostResumed(activity: Activity, metric: EventTimeMetricCapture) {}
    fun dispatchPaused(activity: Activity, metric: EventTimeMetricCapture) {}
}
