/*
 * Static entry points for message state. registerMessageImpression matches the impression type
 * against ImpressionDefinition.eventSpecs and dispatches a SessionEvent on the SDK scope.
 * setMessageRead flags the message read locally before sending a MarkMessagesReadRequest through
 * Rating.a. setUnreadMessageCount always stores the new count in MessageCache, but notifies only
 * when the value changed and a context is available.
 */
package com.belmefen.sdk

import android.content.Intent

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.Rating

import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.internal.device.MarkMessagesReadRequest
import com.belmefen.sdk.internal.events.ImpressionDefinition
import com.belmefen.sdk.internal.events.SessionEvent
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.model.Message

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Real-time Stream allows you to manage real-time [Message]es that are sent to a client in
 * near real-time.
 */
class MessageStream {

    @Keep
    companion object {
        @JvmStatic
        fun registerMessageImpression(type: ImpressionType, message: Message) {
            // The first spec whose impressionType equals the type's value as a string is used;
            // with no match, nothing is recorded.
            val sessionEventDefinition = ImpressionDefinition.eventSpecs.find {
                it.impressionType == type.value.toString()
            }

            if (sessionEventDefinition != null) {
                val sessionEvent = SessionEvent(
                    sessionEventDefinition,
                    SdkManager.getInstance().activityTracker?.pendingUpdate?.get() as String?,
                    message_id = message.id
                )
                val sdkManager = SdkManager.getInstance()
                // Dispatch happens in a coroutine named log_session_event, so this method returns
                // before the event is sent.
                sdkManager.scope.launch(CoroutineName("log_session_event")) {
                    sdkManager.activityTracker?.dispatchEvent(sessionEvent)
                }
            }
        }

        /**
         * Set if a message is read.
         * @return void.
         * @see Message
         */
        @JvmStatic
        fun setMessageRead(message: Message) {
            val readMessages = listOf(message)

            if (readMessages.isNotEmpty()) {
                // The read flag is set on the Message objects before the request is issued, so
                // local state shows them read whatever the server call returns.
                for (readMessage in readMessages) {
                    readMessage.read = true
                }

                Rating.a(
                    SdkManager.getInstance().scope,
                    "mark_message_read",
                    MarkMessagesReadRequest(readMessages),
                    MessageReadSuccessCallback(),
                    MessageErrorFormatter(),
                    4
                )
            }
        }

        /**
         * Set the unread message count locally, but do not update the server. This may cause the
         * unread message count local cached state to be inconsistent between the server.
         * @return void.
         */
        @JvmStatic
        fun setUnreadMessageCount(unreadMessageCount: Int) {

            val context = SdkManager.getInstance().context

            // Notification needs both a changed value and a non-null context. For example, with a
            // cached 3, passing 3 does nothing, while passing 5 emits (context, 5), calls every
            // listener and broadcasts UNREAD_MESSAGE_COUNT=5.
            if (MessageCache.unreadMessageCount != unreadMessageCount) {
                if (context != null) {
                    MessageCache.actionFlow.tryEmit(Pair(context, unreadMessageCount))

                    // Each entry in dismissedMessages is told through onUnreadMessageCountUpdated.
                    for (listener in MessageCache.dismissedMessages) {
                        listener.onUnreadMessageCountUpdated()
                    }

                    val broadcast =
                        Intent("com.belmefen.sdk.MESSAGE_COUNT_UPDATE")
                    broadcast.putExtra("UNREAD_MESSAGE_COUNT", unreadMessageCount)
                    // LocalBroadcastManager delivers this broadcast only to receivers registered
                    // inside the same process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)
                }
            }

            // Runs even when the context is null or nothing changed, so the cached count always
            // ends up at the argument.
            MessageCache.unreadMessageCount = unreadMessageCount
        }
    }
}
