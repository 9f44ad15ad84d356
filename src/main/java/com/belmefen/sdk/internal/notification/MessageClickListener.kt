/*
 * Handles a tap on an in-app message view. The tap is logged as a session event on the SDK scope
 * without waiting for it. Then, if the collector still holds an activity, an intent for
 * MessageActivity carrying the message id is started in the way that matches the kind of class its
 * component names.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.internal.events.ImpressionDefinition
import com.belmefen.sdk.internal.events.SessionEvent
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

class MessageClickListener(
    private val message: Message,
    private val collector: EventCollector,
    private val appContext: Context): View.OnClickListener {
    override fun onClick(view: View) {
        var sessionEvent = ImpressionDefinition.MESSAGE_IN_APP_TAP
        var trackId = message.id
        var instance = SdkManager.getInstance()
        var updateManager = instance.activityTracker
        // Null when there is no activity tracker or no pending value, in which case the event
        // carries a null session_hash.
        var pendingUpdate = updateManager?.pendingUpdate?.get() as String?
        var messageEvent = SessionEvent(
            code = sessionEvent,
            session_hash = pendingUpdate,
            message_id = trackId
        )
        val manager = SdkManager.getInstance()
        // Launched without awaiting, so the navigation below does not wait for the event to be
        // dispatched.
        manager.scope.launch(CoroutineName("log_session_event")){
            manager.activityTracker?.dispatchEvent(messageEvent)
        }

        val activity = collector.activityRef.get()
        if(activity != null) {
            var intent: Intent
            val notificationConfig =
            SdkManager.getInstance().notificationConfig
            intent = MessageActivity.intentForMessage(activity, null, message.id)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val component = intent.component
            // The target class is resolved by name from the intent's component; if the lookup
            // fails, the failure is logged, the result is null and nothing is started.
            val targetClass: Class<*>? = if (component != null && component.className != null) {
                try {
                    Class.forName(component.className)
                } catch (e: ClassNotFoundException) {

                    Log.e("Marigold", "Failed to find class \"${component.className}\" while building Intent from In-App Notification interaction.")
                    null
                }
            } else {
                null
            }
            // Launch the intent
            if (targetClass != null) {
                // Launch based on class type
                when {
                    Service::class.java.isAssignableFrom(targetClass) -> activity.startService(intent)
                    Activity::class.java.isAssignableFrom(targetClass) -> activity.startActivity(intent)
                    BroadcastReceiver::class.java.isAssignableFrom(targetClass) -> activity.sendBroadcast(intent)
                    else -> {
                        // A class that is not a Service, Activity or BroadcastReceiver makes
                        // onClick throw this exception to its caller.
                        throw IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class")
                    }
                }
            }
        }
    }

}
