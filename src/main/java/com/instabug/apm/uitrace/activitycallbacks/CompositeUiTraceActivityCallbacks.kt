/*
 * Registered as ActivityLifecycleCallbacks, it makes one EventTimeMetricCapture for each event and
 * passes it to every handler, so all handlers see the same instant. Trace ids live in traceIds
 * from the first lookup until resume or destruction. They come from a counter seeded with the
 * wall-clock time in microseconds, so they grow within a process. Stop and save-state reach no
 * handler.
 */
package com.instabug.apm.uitrace.activitycallbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.util.ColdStart
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * APM's activity lifecycle callbacks: each event is timed once and handed to every registered handler. An activity
 * gets its UI trace id when it is created and keeps it until it resumes; a later resume starts a new trace.
 */
class CompositeUiTraceActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so handlers can be added or removed during delivery, and each pass sees the
     * list as it was when the pass began. addIfAbsent keeps a handler from getting each event
     * twice.
     */
    private val callbacks = CopyOnWriteArrayList<ActivityCallbacks>()
    /**
     * The keys are weak, so an activity that never resumes or is destroyed is not kept alive.
     * WeakHashMap is not thread-safe, so every access holds its lock.
     */
    private val traceIds = WeakHashMap<Activity, Long>()
    /**
     * If the counter is seeded at 5,000,000, the first trace id is 5,000,001 and the next is
     * 5,000,002.
     */
    private val lastTraceId = AtomicLong(TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()))

    fun addCallbacks(callback: ActivityCallbacks) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallbacks(callback: ActivityCallbacks) {
        callbacks.remove(callback)
    }

    private fun traceIdOf(activity: Activity): Long = synchronized(traceIds) {
        // Returns the stored id or assigns the next counter value, so every call for an activity
        // before its resume gets one id.
        traceIds.getOrPut(activity) { lastTraceId.incrementAndGet() }
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        val metric = EventTimeMetricCapture()
        // Only the first class name is kept. Both pre-create and create try, so it is set even on
        // API levels below 29, which have no pre-create callback.
        ColdStart.firstActivity.compareAndSet(null, activity.javaClass.name)
        callbacks.forEach {
            it.onActivityPreCreated(activity, savedInstanceState, metric, metric.microTime)
            // traceIdOf runs once per handler, but after the first call the map already holds the
            // id, so all handlers get the same one.
            it.dispatchPreCreated(activity, savedInstanceState, metric, traceIdOf(activity))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val metric = EventTimeMetricCapture()
        ColdStart.firstActivity.compareAndSet(null, activity.javaClass.name)
        callbacks.forEach {
            it.onActivityCreated(activity, savedInstanceState, metric, metric.microTime)
            it.dispatchCreated(activity, savedInstanceState, metric, traceIdOf(activity))
        }
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchPostCreated(activity, savedInstanceState, metric) }
    }

    override fun onActivityPreStarted(activity: Activity) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchPreStarted(activity, metric) }
    }

    override fun onActivityStarted(activity: Activity) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchStarted(activity, metric) }
    }

    override fun onActivityPostStarted(activity: Activity) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchPostStarted(activity, metric) }
    }

    override fun onActivityPreResumed(activity: Activity) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchPreResumed(activity, metric) }
    }

    override fun onActivityResumed(activity: Activity) {
        val metric = EventTimeMetricCapture()
        // The id is read, or made if pre-create and create were missed, before it is removed, so
        // the next resume of this activity starts a new trace.
        val traceId = traceIdOf(activity)
        synchronized(traceIds) { traceIds.remove(activity) }
        callbacks.forEach {
            it.onActivityResumed(activity, metric, traceId)
            it.dispatchResumed(activity, metric, traceId)
        }
    }

    override fun onActivityPostResumed(activity: Activity) {
        val metric = EventTimeMetricCapture()
        callbacks.forEach { it.dispatchPostResumed(activity, metric) }
    }

    override fun onActivityPaused(activity: Activity) {
        val metric = EventTimeMetricCapture()
        // Pause leaves traceIds alone, since the id was already dropped at resume.
        callbacks.forEach {
            it.onActivityPaused(activity, metric)
            it.dispatchPaused(activity, metric)
        }
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        // Drops the id of an activity that was destroyed before it resumed, so the map keeps
        // nothing for it.
        synchronized(traceIds) { traceIds.remove(activity) }
    }
}
