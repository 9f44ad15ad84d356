package com.belmefen.sdk

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import com.belmefen.sdk.internal.message.EmptyMarker
import com.belmefen.sdk.internal.message.ImageDownloader
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.PendingIntentFactory
import com.belmefen.sdk.internal.notification.SdkManager
import kotlinx.coroutines.runBlocking

/**
 * An implementation of the [NotificationCompat.Extender] interface to focus specifically
 * on Marigold's core notification properties. If your application also [extends][android.app.Notification.Extender]
 * the notifications it produces, Marigold can help do most of the hard work to
 * extend the standard [android.app.Notification] object.
 *
 *
 * Add this method to your extender as follows:
 * <br type="text/plain">
 * `builder.extend(new NotificationExtender());`
 *
 */
class NotificationExtender : NotificationCompat.Extender {
    private var context: Context? = null
    private var helper = EmptyMarker()

    /**
     * Fill in any gaps in the notification builder based on the
     * Marigold-specified behavior.
     *
     * @param builder [NotificationCompat.Builder] to apply the Marigold notification to
     */
    @SuppressLint("RestrictedApi")
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // The context is taken from the first builder only; later builders passed to this extender
        // reuse it.
        if (context == null) {
            context = builder.mContext
        }
        val extras = builder.extras

        // Read our default notification settings
        val config: NotificationConfig = SdkManager.getSharedInstance().notificationConfig
        // All per-message values (alert, title, badge, image, sound, category, channel) come from
        // the builder's extras.
        val notification: NotificationBundle = NotificationBundle(extras)

        // Apply notification specific settings

        // Channel
        builder.setChannelId(notification.channelId ?: config.defaultNotificationChannel.id)

        // Context
        val applicationContext: Context = context!!

        val alert: String? = notification.alert
        val title: String? = notification.title

        // Basic settings
        builder.setAutoCancel(true)
        builder.setContentText(alert)
        builder.setContentTitle(title)
        // Clearing defaults here lets the ringer check below decide alone whether vibration and
        // lights are on.
        builder.setDefaults(0)
        builder.setVibrate(config.vibrationPattern)

        // Big Text style for the notification and title
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(alert)
        builder.setStyle(bigTextStyle)

        // Set the notification theme color
        if (config.tintColor != 0) {
            builder.setColor(config.tintColor)
        }


        // Set the small notification icon
        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon)
        } else {
            val packageManager: PackageManager = applicationContext.packageManager
            val packageName: String = applicationContext.packageName
            var applicationInfo: ApplicationInfo? = null
            try {
                // Android 13 added the flags-object overload; older releases take the plain int
                // flags.
                applicationInfo = if (BuildUtils.isAndroid13OrLater()) {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(
                            PackageManager.GET_META_DATA.toLong()
                        )
                    )
                } else {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("Marigold", "Unable to get application icon for notification: " + e.localizedMessage)
            }
            // If the lookup failed, the system warning icon is used so the notification still has
            // a small icon.
            builder.setSmallIcon(applicationInfo?.icon ?: android.R.drawable.stat_sys_warning)
        }


        // Set the badge count
        val badgeCount: String? = notification.badge
        if (badgeCount != null) {
            // A badge that is not a whole number throws NumberFormatException here and stops the
            // build.
            builder.setNumber(badgeCount.toInt())
        }

        val imageUrl: String? = notification.imageUrlFromPayload
        if (!imageUrl.isNullOrEmpty()) {
            // Download the image bitmap synchronously
            val billboardBitmap: Bitmap? = runBlocking { ImageDownloader(imageUrl).run() }
            if (billboardBitmap != null) {
                // Bundle data
                val bundleAlert = notification.alert
                val bundleTitle = notification.title

                // Big Text vs Big Image layout is based on
                // the presence of an image in the bundle.
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(billboardBitmap)
                bigPictureStyle.bigLargeIcon(null as Bitmap?)
                if (!bundleTitle.isNullOrEmpty()) {
                    bigPictureStyle.setBigContentTitle(bundleTitle)
                }
                if (!bundleAlert.isNullOrEmpty()) {
                    bigPictureStyle.setSummaryText(bundleAlert)
                }

                // The large icon is a square on the shorter side; for a 400x300 image it is
                // 300x300, cropped from the top-left corner.
                val size = billboardBitmap.width.coerceAtMost(billboardBitmap.height)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.shader = BitmapShader(billboardBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                // Create a new Bitmap for the rounded image
                val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                // Corner radii equal to the full size turn the square into a circle; the one-pixel
                // inset keeps the border stroke inside the bitmap.
                canvas.drawRoundRect(RectF(1f, 1f, size.toFloat() - 1, size.toFloat() - 1), size.toFloat(), size.toFloat(), paint)
                // Paint for the border
                val borderPaint= Paint()
                borderPaint.color = Color.argb(100, 0, 0, 0)
                borderPaint.style = Paint.Style.STROKE
                borderPaint.isAntiAlias = true
                borderPaint.strokeWidth = 1f

                // Draw the border around the image
                canvas.drawRoundRect(RectF(1f, 1f, size.toFloat() - 1, size.toFloat() - 1), size.toFloat(), size.toFloat(), borderPaint)
                builder.setLargeIcon(output)
                // This replaces the big-text style set earlier, so messages with an image show the
                // picture layout.
                builder.setStyle(bigPictureStyle)
            }
        }

        // Vibrate and flash the lights when the ringer is silent or on vibrate,
        // otherwise play the notification sound.
        val audio = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val ringerMode = audio.ringerMode
        // In silent or vibrate mode no sound is set, even if the payload names one.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
        } else if (notification.getSound(null) != null) {
            // A file extension is dropped so that "chime.mp3" matches the raw resource "chime".
            var sound: String? = notification.getSound("")
            if (sound != null && sound.contains(".")) {
                sound = sound.substring(0, sound.lastIndexOf('.'))
            }
            // "default" in any case leaves the sound unset, so the channel's sound plays.
            if (!"default".equals(sound, ignoreCase = true)) {
                val soundId = applicationContext.resources.getIdentifier(
                    sound, "raw", applicationContext.packageName
                )
                // A zero id means no raw resource has that name, so the value is parsed as a URI
                // instead.
                if (soundId != 0) {
                    builder.setSound(Uri.parse("android.resource://" + applicationContext.packageName + "/" + soundId))
                } else {
                    builder.setSound(Uri.parse(sound))
                }
            }
        }

        // Add the action buttons
        val category: String? = notification.category
        if (category != null) {
            // An unknown category adds no action buttons.
            val notificationCategory: NotificationCategory? = config.categories[category]
            if (notificationCategory != null) {
                for (action in notificationCategory.actions) {
                    val factory = getNotificationTappedIntentBuilder(applicationContext)
                    val pendingIntent = factory.createActionTapPendingIntent(notification, action!!)
                    val builderAction = NotificationCompat.Action.Builder(
                        action.icon, action.title, pendingIntent
                    )
                    val remoteInput = action.input
                    if (remoteInput != null) {
                        builderAction.addRemoteInput(remoteInput)
                    }
                    builder.addAction(builderAction.build())
                }
            }
        }

        // Set the intent for the tap / default action
        builder.setContentIntent(
            getNotificationTappedIntentBuilder(applicationContext).createTapPendingIntent(
                notification
            )
        )

        return builder
    }

    /**
     * Create a pending intent builder in the appropriate
     * SDK style.
     *
     * @param context the current application context
     * @return the prepared builder with all pertinent fields
     */
    companion object{
    /**
     * A new factory is built on every call, so it uses the notification config current at that
     * moment.
     */
    internal fun getNotificationTappedIntentBuilder(context: Context): PendingIntentFactory {
        return PendingIntentFactory(context, SdkManager.getSharedInstance().notificationConfig)
    }
    }

}
