package com.belmefen.sdk.internal.notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.belmefen.sdk.interfaces.NotificationReceivedListener
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.NotificationExtender
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Notification posting implementation.
 * 
 * Uses NotificationCompat.Builder - the SDK controls the notification
 * and adds any registered extenders by calling their extend() method.
 */
internal class NotificationPoster {
  
  internal val extenders = HashSet<NotificationCompat.Extender>()
  internal val receivedListeners = HashSet<NotificationReceivedListener>()
  internal val notificationFlow = MutableSharedFlow<Any>(
      replay = 5,
      onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  
  companion object {
    /**
     * Post a notification to the system tray.
     * 
     * Extenders are applied to the builder before nm.notify().
     */
    @JvmStatic
    fun postNotification(
      context: Context,
      notification: NotificationBundle,
      extender: NotificationExtender
    ) {
      // Only post when there is an alert or a title
      val hasAlert: Boolean = !notification.alert.isNullOrEmpty()
      val hasTitle: Boolean = !notification.title.isNullOrEmpty()
      // Notifications with neither alert nor title are silently dropped.
      if (!hasAlert && !hasTitle) return
      
      val androidID: Int = notification.generateAndroidNotificationID()
      
      val configSnapshot: NotificationConfig = currentConfig()
      
      val nm: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The default channel is created every time; re-creating an existing channel is harmless on
      // Android.
      nm.createNotificationChannel(configSnapshot.defaultNotificationChannel)

      val requestedChannelId = notification.channelId
      // A requested channel is used only if it already exists, otherwise "channel_default";
      // posting to an unknown channel would not show.
      val channelId = if (requestedChannelId != null &&
        nm.getNotificationChannel(requestedChannelId) != null
      ) {
        requestedChannelId
      } else {
        "channel_default"
      }

      val builder = NotificationCompat.Builder(context, channelId)
      builder.setExtras(notification.bundle)

      // The registered extenders, applied below.
      val extenders = SdkManager.create().notificationPoster.extenders
      if (!extenders.isEmpty()) {
        val factory = PendingIntentFactory(context, configSnapshot)
        builder.setContentIntent(factory.createTapPendingIntent(notification))
        // Registered extenders are applied while holding the SDK lock
        try {
          SdkManager.create().lock.lock()
          // Iterated under the lock, so the set does not change while it is applied.
          for (registeredExtender in extenders) {
            registeredExtender.extend(builder)
          }
        } finally {
          SdkManager.create().lock.unlock()
        }
      } else {
        // No registered extenders: apply the given extender
        extender.extend(builder)
      }
      
      // The same Android ID from the bundle replaces an earlier notification with that ID.
      nm.notify(androidID, builder.build())
    }

    /**
     * Get current notification config.
     */
    @JvmStatic
    fun currentConfig(): NotificationConfig {
      val sdk = SdkManager.create()
      return sdk.notificationConfig
    }
  }
}
