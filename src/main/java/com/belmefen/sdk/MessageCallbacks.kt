/*
 * Callbacks for message tasks. One caches a fetched Message and shows it in MessageActivity, and
 * the others only log.
 */
package com.belmefen.sdk

import android.util.Log
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.tasks.ErrorCallback
import com.belmefen.sdk.internal.tasks.SuspendCallback
import com.belmefen.sdk.model.Message

/** Shows a message that [MessageActivity] had to fetch, and marks it read. */
internal class MessageReceivedSuccessCallback(private val activity: MessageActivity) : SuspendCallback<Any?> {
    override suspend fun invoke(value: Any?) {
        // The cast throws ClassCastException if the task yields anything other than a Message.
        val message = value as Message
        MessageCache.cacheMessage(message)
        // The activity's fields, views and the read task are touched only on the UI thread, since
        // a suspend callback can run elsewhere.
        activity.runOnUiThread {
            activity.message = message
            activity.applyActionBarStyle(message)
            MessageReadTask(null, activity, message).run()
        }
    }
}

/** The server took the read marks; the unread count came with its answer. */
internal class MessageReadSuccessCallback : SuspendCallback<Any?> {
    override suspend fun invoke(value: Any?) {
        Log.d("Marigold", "Messages marked as read")
    }
}

/** Logs a failure to send the wrapper details. */
internal object WrapperResponseHandler : ErrorCallback {
    override fun onError(error: HttpError) {
        // A null localizedMessage is printed as "null" by the string template.
        Log.e("Marigold", "Error setting wrapper details: ${error.localizedMessage}")
    }
}
