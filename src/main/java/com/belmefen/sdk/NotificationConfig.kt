/*
 * Holds notification settings: tint colour, small icon, vibration pattern, action categories with
 * their IDs, and a default channel built on first use.
 */
package com.belmefen.sdk

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Holds user-specified notification configuration.
 */
class NotificationConfig {
    private var defaultChannel: NotificationChannel? = null
    @get:JvmSynthetic
    @set:JvmSynthetic
    var tintColor: Int = 0
    internal var smallIcon: Int = 0

    var vibrationPattern: LongArray = longArrayOf()
    @JvmField
    internal var categories: HashMap<String, NotificationCategory> = HashMap()
    var categoryIds = HashSet<String>()


    /**
     * Lazily creates the default notification channel.
     */
    @get:JvmSynthetic
    internal val defaultNotificationChannel: NotificationChannel
        get() {
            // The channel is created once, on first read, with ID "channel_default", name
            // "Notifications" and default importance. Every later read returns that same instance.
            if (defaultChannel == null) {
                defaultChannel = NotificationChannel(
                    "channel_default",
                    "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            }
            return defaultChannel as NotificationChannel
        }
}
