/*
 * Holds process-wide in-app message state in a singleton. Messages are cached and looked up by id
 * under the map's own lock. Two shared flows replay recent activity-message and context-number
 * pairs to collectors that subscribe late.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.content.Context
import com.belmefen.sdk.interfaces.MessageReadListener
import com.belmefen.sdk.interfaces.UnreadMessageCountListener
import com.belmefen.sdk.model.Message
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object MessageCache {
    /**
     * Collections.synchronizedMap locks on the map itself, so the synchronized blocks below share
     * that same lock.
     */
    internal val messageCache: MutableMap<String, Message> = Collections.synchronizedMap(HashMap())


    internal var unreadMessageCount = 0
    
    internal var inAppMessagesEnabled: Boolean = true
    

    internal val pendingIds = HashSet<MessageReadListener>()
    
    internal val dismissedMessages = HashSet<UnreadMessageCountListener>()

    /** The ids of the in-app messages whose banner was dismissed. */
    internal val dismissedIds = HashSet<String>()

    fun getMessageById(messageId: String): Message? {
        synchronized(messageCache) {
            return messageCache[messageId]

        }
    }

    fun cacheMessage(message: Message) {
        synchronized(messageCache) {
            messageCache[message.id] = message
        }
    }

    /**
     * Keeps the last five emissions for new collectors; when the buffer is full, the oldest is
     * dropped instead of suspending the emitter.
     */
    val eventFlow = MutableSharedFlow<Pair<Activity, Message>>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )


    /**
     * Uses the same five-item replay and drop-oldest policy as eventFlow.
     */
    val actionFlow = MutableSharedFlow<Pair<Context, Int>>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
