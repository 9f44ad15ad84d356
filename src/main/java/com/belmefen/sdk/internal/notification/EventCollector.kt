/*
 * Shows in-app messages by id. Ids emitted into messageFlow are collected one at a time by a job
 * that starts in the SDK's notification scope when the object is built. For each id, the message
 * is loaded if in-app messages are enabled, and if the weak activity reference still holds an
 * activity, a MessageView is built and shown over it. A load failure is only logged.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.work.R as WorkR
import com.instabug.bug.`BugReporting$$ExternalSyntheticLambda8`
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.model.Message
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class EventCollector {
    /**
     * There is no replay, so ids emitted while nothing collects are lost. While one id is being
     * shown, up to five more can wait; a sixth arrival drops the oldest waiting id.
     */
    private val messageEvents = MutableSharedFlow<String>(extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /** The ids of the messages to show, from in-app loads and pushes. */
    val messageFlow get() = messageEvents

    /**
     * Weak so that a finished activity can be garbage-collected; once it is cleared, loaded
     * messages are skipped without any log.
     */
    var activityRef = WeakReference<Activity?>(null)
    private val collectJob: Job = SdkManager.create().notificationScope.value
        .launch(CoroutineName("in_app_notification_flow_collect")){
            messageEvents.collect { showMessage(it) }
        }

    suspend fun showMessage(messageId: String) {
        // Checked before loading, so nothing is fetched while in-app messages are disabled.
        if(!MessageCache.inAppMessagesEnabled){
            return
        }
        val result = WorkR.bool.getMessageResult(messageId)
        val throwable = result.exceptionOrNull()
        if (throwable == null) {
                val message: Message = result.getOrThrow()
                val activity = activityRef.get()
                if(activity != null) {
                    // use application context for the manager
                    val context = activity.applicationContext
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    manager?.cancelAll()
                    val messageParams = MessageViewParams(activity)
                    messageParams.title = message.title
                    messageParams.body = message.text
                    messageParams.imageUrl = message.cardImageUrl

                    // Dismissing only records the id in MessageCache.dismissedIds; taps are
                    // handled by MessageClickListener.
                    messageParams.dismissListener = { MessageCache.dismissedIds.add(message.id) }
                    messageParams.clickListener = MessageClickListener(message, this@EventCollector, context)

                    // Create the In-App Notification View

                    val messageView = MessageView(messageParams)

                    // Show now if the activity window is attached, otherwise post with a short delay
                    if (messageView.anchorView.windowToken != null) {
                        // A non-null window token means the activity's window is attached;
                        // otherwise the view is handed to a runnable posted on its handler 100 ms
                        // later.
                        messageView.isShown = true
                    } else {
                        val runnable = `BugReporting$$ExternalSyntheticLambda8`(4, messageView)
                        messageView.handler.postDelayed(runnable, 100)
                    }
                }
        } else {

                    val error = throwable as? HttpError
                    // For errors other than HttpError the status code is null, so the log shows
                    // "null" in its place.
                    val statusCode = error?.statusCode
                    val localizedMessage = throwable.localizedMessage
                    val message = "Failed to load Message for In-App Notification: " + statusCode + "  " + localizedMessage
                    val tag = "Marigold"
                Log.w(tag, message)

        }
    }
}
