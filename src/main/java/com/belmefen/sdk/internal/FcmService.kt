/*
 * Handles incoming Firebase Cloud Messaging messages and device token refreshes for the SDK. Each
 * message's data map is copied into a Bundle-backed NotificationBundle. The pair of context and
 * extras is emitted on the poster's notificationFlow and the received listeners are called, both
 * under the SdkManager lock. The notification is then posted, and finally the payload's "mid" is
 * emitted to the event collector. The notification poster must already exist when a message
 * arrives.
 */
package com.belmefen.sdk.internal

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationExtender
import com.belmefen.sdk.internal.notification.NotificationPoster
import com.belmefen.sdk.internal.notification.SdkManager

internal class FcmService : FirebaseMessagingService() {

    private val marigold = Marigold()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        val poster = SdkManager.instance!!.notificationPoster
        // When the poster is null, checkNotNull throws IllegalStateException with this message, so
        // the message fails instead of being dropped.
        checkNotNull(poster) {
            "handleNotification() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
        }
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        val context = SdkManager.instance!!.context
        // With no context or an empty data map, nothing is emitted, posted or tracked.
        if (context == null || remoteMessage.data.isEmpty()) return

        val extender = NotificationExtender()
        val notificationBundle = remoteMessage.toNotificationBundle()
        val extras = notificationBundle.bundle
        try {
            if (SdkManager.instance == null) SdkManager.instance = SdkManager()
            // The listeners run while the lock is held, in list order, after the flow emission;
            // the finally block releases the lock even if a listener throws.
            SdkManager.instance!!.lock.lock()
            poster.notificationFlow.tryEmit(Pair(context, extras))
            for (listener in poster.receivedListeners) listener.onNotificationReceived()
        } finally {
            if (SdkManager.instance == null) SdkManager.instance = SdkManager()
            SdkManager.instance!!.lock.unlock()
        }

        // Messages carrying "_u" emit no message ID.
        if (extras.containsKey("_u")) {
            NotificationPoster.postNotification(context, notificationBundle, extender)
            return
        }
        NotificationPoster.postNotification(context, notificationBundle, extender)

        val payload = notificationBundle.payloadJson
        // A missing payload or a payload without "mid" ends handling here, after the notification
        // has been posted.
        val messageId = if (payload != null) NotificationBundle.getJsonString("mid", payload) else null
        if (messageId == null) return
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        // Safe calls mean no emission at all when the event collector or its messageFlow is null.
        SdkManager.instance!!.eventCollector?.messageFlow?.tryEmit(messageId)
    }

    private fun RemoteMessage.toNotificationBundle(): NotificationBundle {
        val bundle = Bundle()
        // Each data value is stored as a string; collapse_key is written afterwards, so it
        // replaces any data entry with that key.
        for (key in data.keys) bundle.putString(key, data.getOrDefault(key, null))
        bundle.putString("collapse_key", collapseKey)
        return NotificationBundle(bundle)
    }

    /**
     * The refreshed token is forwarded straight to Marigold.setDeviceToken.
     */
    override fun onNewToken(token: String) = Marigold.setDeviceToken(token)
}
