/*
 * Loads a message into its activity and, when no extras are given, also records it as read: it
 * emits the pair, notifies pending listeners, broadcasts the ID and type locally, and logs a
 * detail-view impression.
 */
package com.belmefen.sdk

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.model.Message

class MessageReadTask(private val extras: Bundle?, private val activity: MessageActivity, private val message: Message) {

    fun run() {
        if (extras == null) {
            activity.loadMessage(message)
            MessageCache.eventFlow.tryEmit(activity to message)
            MessageCache.pendingIds.forEach { it.onMessageRead() }

            val intent = Intent("com.belmefen.sdk.MESSAGE_READ")
            intent.putExtra("com.belmefen.sdk.MESSAGE_ID",message.id)
            intent.putExtra("com.belmefen.sdk.MESSAGE_TYPE",message.type)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
            MessageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message)
            // Only unread messages are marked read, so reopening a message skips this call.
            if (!message.read) {
                MessageStream.setMessageRead(message)
            }
        } else if (message.type != "link_message"){
            activity.loadMessage(message)
        }
    }
}
