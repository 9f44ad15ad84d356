/*
 * Opens the onboarding screen over the activity the SDK currently tracks. If there is no such
 * activity, or it is finishing, nothing happens. When the intent cannot be resolved, the failure
 * is reported through the handler instead of starting the activity.
 */
package com.instabug.bug.onboardingbugreporting.utils

import android.content.Intent
import com.instabug.bug.onboardingbugreporting.OnboardingActivity
import com.instabug.library.tracking.InstabugInternalTrackingDelegate
import com.instabug.library.util.threading.defensiveLog
import com.instabug.library.util.threading.reportOOM

internal class ShowOnboardingRunnable(
    private val state: Int,
    private val handler: OnboardingMessageHandler
) : Runnable {
    override fun run() {
        try {
            InstabugInternalTrackingDelegate.getInstance()?.targetActivity?.takeIf {
                it.isFinishing.not()
            }?.also { activity ->
                val intent: Intent = OnboardingActivity.createIntent(activity, state)
                if (handler.canResolveIntent(activity, intent)) {
                    activity.startActivity(intent)
                } else {
                    handler.reportShowFailure(state)
                }
            }
        } catch (thr: Throwable) {
            thr.defensiveLog()
            if (thr is OutOfMemoryError) thr.reportOOM()
        }
    }
}
