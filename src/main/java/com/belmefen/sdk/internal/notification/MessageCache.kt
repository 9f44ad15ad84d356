package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.model.Message
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object MessageCache {
    /**
     * Synchronized map, and reads and writes also lock on it explicitly.
     */
    internal val messageCache: MutableMap<String, Message> = Collections.synchronizedMap(HashMap())


    internal var counter = 0
    
    internal var enabled: Boolean = true
    

    /**
     * Plain HashSets with no locking here, unlike messageCache.
     */
    internal val pendingIds = HashSet<String>()
    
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
     * Replays the last 5 events to late collectors; when the buffer is full the oldest is dropped
     * instead of suspending the emitter.
     */
    val eventFlow = MutableSharedFlow<MessageEvent<*>>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )


    val actionFlow = MutableSharedFlow<Action>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
