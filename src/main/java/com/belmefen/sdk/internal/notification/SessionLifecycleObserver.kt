/*
 * Ties SDK sessions to a lifecycle: on start it may queue a device update, launches session start,
 * then logs a notification launch, logs a missing activity or requests in-app messages, and checks
 * notification settings; on stop it launches session end. sessionTracker must be assigned before
 * either callback, or reading it throws.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import androidx.appcompat.R
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Rating
import com.belmefen.sdk.internal.device.GetInAppMessageRequest
import com.belmefen.sdk.internal.device.UpdateDeviceRequest
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

object SessionLifecycleObserver : DefaultLifecycleObserver {

    // Tracks session start and end.
    lateinit var sessionTracker: ActivityTracker

    override fun onStart(owner: LifecycleOwner) {
        // Read once into a local so the launched coroutine uses the tracker assigned at this call.
        val tracker = sessionTracker
        // The device update is queued only when a context exists and no update is already pending.
        if (SdkManager.create().context != null && !R.string.b().updatePending.get()) {
            Rating.a(
                SdkManager.create().scope,
                "update_device",
                UpdateDeviceRequest(),
                DeviceRegistrar,
                RegistrationErrorLogger.INSTANCE,
                4
            )
        }
        SdkManager.sharedInstance().scope.launch(CoroutineName("session_start")) {
            tracker.startSession()
        }
        val launchNotification = tracker.launchNotification
        // A launch notification takes priority: in-app messages are requested only when there is
        // none, the activity reference is live and messages are enabled.
        if (launchNotification.get() != null) {
            //verify that we came from a notification.
            if (BuildUtils.disabledFlag) {
                Log.d("j1", "We came from a notification: $launchNotification")
            }
        } else if (tracker.activityRef?.get() == null) {
            //fail silently after the error
            if (BuildUtils.disabledFlag) {
                // initialises the SDK singleton if needed
                SdkManager.sharedInstance()
                Log.e("j1", "Error loading messages on activity launch: Context is null")
            }
        } else if (MessageCache.inAppMessagesEnabled) {
            Rating.a(
                SdkManager.sharedInstance().scope,
                "get_in_app_message",
                GetInAppMessageRequest(),
                InAppMessageListener,
                LoadMessagesErrorHandler,
                4
            )
        }
        ActivityTracker.checkNotificationSettings()
    }

    override fun onStop(owner: LifecycleOwner) {
        val tracker = sessionTracker
        SdkManager.sharedInstance().scope.launch(CoroutineName("session_end")) {
            tracker.endSession()
        }
    }

}
