/*
 * Follows activity resume and pause callbacks to tell whether an activity of the app is in front,
 * and calls the registered hooks only when that state flips. One tracker is kept in the companion
 * for other code to query.
 */
package co.ixleza.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ForegroundTracker :
        ActivityTracker, Application.ActivityLifecycleCallbacks {

    companion object {
        private var instance: ActivityTracker? = null
        @JvmStatic
        internal fun setInstance(tracker: ForegroundTracker) {
            instance = tracker
        }
        @JvmStatic
        internal fun getInstance(): ActivityTracker? {
            return instance
        }
    }

    /**
     * Starts true, so the first resume fires nothing; only a pause followed by a resume calls
     * onResumed.
     */
    private var isResumed = true
    private var onResumedCallback: (() -> Unit)? = null
    private var onPausedCallback: (() -> Unit)? = null

    override fun onActivityResumed(activity: Activity) {
        if (isResumed) return
        isResumed = true
        onResumedCallback?.invoke()
    }

    override fun onActivityPaused(activity: Activity) {
        if (!isResumed) return
        isResumed = false
        onPausedCallback?.invoke()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    /**
     * A later call replaces both hooks; flips seen before registration update the state but call
     * nothing.
     */
    override fun registerCallbacks(
        onResumed: () -> Unit,
        onPaused: () -> Unit
    ) {
        onResumedCallback = onResumed
        onPausedCallback = onPaused
    }

    override fun isInForeground(): Boolean {
        return isResumed
    }
}
