/*
 * Holds the activity weakly, so that it can still be collected, and a Job; both start empty.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job

/** The activity that shows in-app notifications, and the job that shows them. */
class InAppNotificationManager {
    var activityReference = WeakReference<Activity?>(null)

    var job: Job? = null
}
