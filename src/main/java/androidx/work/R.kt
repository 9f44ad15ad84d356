/*
 * Looks a message up in MessageCache first and sends a GetMessageRequest only on a miss. A
 * successful server result is cached, so the next lookup skips the request.
 */
package androidx.work

import com.belmefen.sdk.internal.device.GetMessageRequest
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.model.Message

/** The messaging SDK's own helper under this name (work-runtime is not on the class path). */
object R {
    /**
     * onSuccess runs only for a success, so a failed Result is returned unchanged and nothing is
     * cached.
     */
    object bool {
        /** The message with [id], from the cache or else from the server. */
        @Suppress("UNCHECKED_CAST")
        suspend fun getMessageResult(id: String): Result<Message> =
            MessageCache.getMessageById(id)?.let { Result.success(it) }
                ?: (SdkManager.create().sendRequest(GetMessageRequest(id)) as Result<Message>).onSuccess { MessageCache.cacheMessage(it) }
    }
}
