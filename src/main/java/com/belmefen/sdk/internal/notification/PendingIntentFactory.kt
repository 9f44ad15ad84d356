package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.TaskStackBuilder
import com.google.crypto.tink.Key
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.internal.NotificationActivity
import com.belmefen.sdk.internal.data.DaoHelper
import com.belmefen.sdk.internal.message.NotificationAction

/**
 * Builds the PendingIntents for notification taps and actions from the SDK notification config.
 */
internal class PendingIntentFactory(
    private val context: Context,
    private val config: NotificationConfig,
) {
    private val intentFactory: NotificationIntents = SdkManager.create().intents
    private val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
    /**
     * FLAG_UPDATE_CURRENT makes a later PendingIntent with the same request code overwrite earlier
     * extras rather than keep stale ones.
     */
    private val pendingFlags: Int = DaoHelper.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * Creates the [PendingIntent] fired when the notification is tapped.
     *
     * If the bundle contains a `_u` url, a VIEW intent for it is put on a back stack built
     * with `TaskStackBuilder`. If the payload has a message id, [MessageActivity] is opened
     * on a back stack. Otherwise the app's launch intent is used, and the kind of
     * [PendingIntent] depends on the class of its target component.
     *
     * @param notificationBundle The [NotificationBundle] to pass into the [PendingIntent].
     * @return The new [PendingIntent], or null if none could be built.
     */
    fun createPendingIntent(notificationBundle: NotificationBundle): PendingIntent? {
        val messageId: String? = notificationBundle.payloadJson?.let { NotificationBundle.getJsonString("mid", it) }
        val bundle = notificationBundle.bundle
        // A `_u` url takes precedence over a message id and over the plain launch intent.
        return if (bundle.containsKey("_u") && bundle.getString("_u") != null) {
            val url = bundle.getString("_u")!!  // Safe after null check
            val viewIntent: Intent = Intent().apply {
                putExtras(bundle)
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
                addFlags(Intent.FLAG_FROM_BACKGROUND)
            }
            // Masking with 0xFFFFFFF keeps the value positive within an Int, e.g. any millisecond
            // time maps to 0..268435455.
            val preExpandIntent: Int
            // Request code from the current time, kept within 28 bits
            preExpandIntent = (System.currentTimeMillis() and 0xFFFFFFF).toInt()
            // The view intent is added even without a launch intent
            val launchIntent =
                NotificationIntents.buildLaunchIntent(context, bundle)
            if (launchIntent != null) {
                // Putting the launch intent first lets Back from the url view return into the app.
                stackBuilder.addNextIntent(launchIntent)
            }
            stackBuilder.addNextIntent(viewIntent)
            stackBuilder.getPendingIntent(
                preExpandIntent,
                DaoHelper.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        } else if (messageId != null && messageId.isNotEmpty() && "null" != messageId) {
            var pendingIntent: PendingIntent?
            // Inject the message id into the bundle so it can be read by MessageActivity
            bundle.putString("com.belmefen.sdk.MESSAGE_ID", messageId)
            val replacementIntent: Intent = MessageActivity.intentForMessage(context, bundle, messageId)
            replacementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val preExpandIntent: Int
            // Request code from the current time, kept within 28 bits
            preExpandIntent = (System.currentTimeMillis() and 0xFFFFFFF).toInt()
            // The message intent is added even without a launch intent
            val launchIntent =
                NotificationIntents.buildLaunchIntent(context, bundle)
            if (launchIntent != null) {
                stackBuilder.addNextIntent(launchIntent)
            }
            stackBuilder.addNextIntent(replacementIntent)
            pendingIntent = stackBuilder.getPendingIntent(
                preExpandIntent,
                DaoHelper.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
            pendingIntent
        } else {
            // Build intent using launch intent utility
            val intent = NotificationIntents.buildLaunchIntent(context, bundle)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                // A flags or request-code extra on the launch intent overrides the defaults.
                val flags: Int = DaoHelper.withMutableFlag(
                    intent.getIntExtra(
                        "com.belmefen.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                val requestCode = intent.getIntExtra(
                    "com.belmefen.sdk.EXTRA_KEY_REQUEST_CODE",
                    ((System.currentTimeMillis() and 0xFFFFFFF)).toInt()
                )
                // Add in the full bundle as extras
                intent.putExtras(bundle)

                // Use the correct kind of PendingIntent depending on the target class type
                var componentName: String? = null
                var targetClass: Class<*>? = null
                var pendingIntent: PendingIntent?
                pendingIntent = null
                if (intent.component != null) {
                    try {
                        componentName = intent.component!!.className
                        targetClass = Class.forName(componentName)
                    } catch (e: ClassNotFoundException) {
                        val fallbackIntent =
                            NotificationIntents.buildLaunchIntent(context, bundle)
                        // On an unknown class, an activity PendingIntent is built for a fresh
                        // launch intent; targetClass stays null so the branch below is skipped.
                        pendingIntent = PendingIntent.getActivity(
                            context, requestCode, fallbackIntent,
                            flags
                        )
                        Log.e(
                            "Marigold",
                            "Failed to find class \"" + componentName +
                            "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + fallbackIntent
                        )
                    }
                }
                if (targetClass != null) {
                    // MessageActivity is checked before Activity so it gets the launch intent as
                    // its back stack rather than a bare activity intent.
                    if (MessageActivity::class.java.isAssignableFrom(targetClass)) {
                        val backIntent =
                            NotificationIntents.buildLaunchIntent(context, bundle)
                        if (backIntent != null) stackBuilder.addNextIntent(backIntent)
                        stackBuilder.addNextIntent(intent)
                        pendingIntent = stackBuilder.getPendingIntent(
                            requestCode, DaoHelper.withMutableFlag(
                                flags
                            )
                        )
                    } else if (Activity::class.java.isAssignableFrom(targetClass)) {
                        pendingIntent = PendingIntent.getActivity(
                            context, requestCode, intent,
                            flags
                        )
                    } else if (Service::class.java.isAssignableFrom(targetClass)) {
                        pendingIntent = PendingIntent.getService(
                            context, requestCode, intent,
                            flags
                        )
                    } else if (BroadcastReceiver::class.java.isAssignableFrom(targetClass)) {
                        pendingIntent = PendingIntent.getBroadcast(
                            context, requestCode, intent,
                            flags
                        )
                    } else {
                        // Component classes that are none of the handled kinds are rejected
                        // outright.
                        throw IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class")
                    }
                }
                // Null when the launch intent has no explicit component.
                pendingIntent
            } else {
                null
            }
        }
    }

    /**
     * Creates the [PendingIntent] for a notification tap.
     *
     * On Android S and later, a tap that would open an activity is routed through
     * [NotificationActivity]; otherwise a broadcast [PendingIntent] is returned.
     *
     * @param notificationBundle The [NotificationBundle] to create the [PendingIntent]
     * from.
     * @return The notification tap [PendingIntent].
     */
    fun createTapPendingIntent(notificationBundle: NotificationBundle): PendingIntent {
        // From S on, a tap that opens an activity is routed through NotificationActivity rather
        // than a broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val pendingIntent = createPendingIntent(notificationBundle)
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityTapIntent(notificationBundle, null)
            }
        }
        val intent = intentFactory.buildActionIntent(
            context, notificationBundle,
            "com.belmefen.sdk.NOTIFICATION_TAPPED"
        )
        // The request code is the notification ID, so each notification keeps its own broadcast
        // PendingIntent under FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(
            context, notificationBundle.generateAndroidNotificationID(),
            intent, pendingFlags
        )
    }

    /**
     * Creates an activity [PendingIntent] that opens [NotificationActivity] with the
     * contents of the payload [Bundle] stored in the notificationBundle.
     *
     * @param notificationBundle The [NotificationBundle].
     * @param notificationAction The [NotificationAction] that was tapped, or null for a
     * tap on the notification itself.
     * @return The notification tap [PendingIntent].
     */
    private fun createActivityTapIntent(notificationBundle: NotificationBundle,
                                        notificationAction: NotificationAction?): PendingIntent {
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationActivity instead of stacking
        // copies.
        val intent = Intent(context, NotificationActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            putExtras(notificationBundle.bundle)
            if (notificationAction != null) {
                action = "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED"
                putExtra("action_title", notificationAction.title)
            } else {
                action = "com.belmefen.sdk.NOTIFICATION_TAPPED"
            }
        }

        // Action taps use a per-title ID so actions of one notification do not overwrite each
        // other's PendingIntent.
        val requestCode: Int = if (notificationAction == null) notificationBundle.generateAndroidNotificationID() else notificationBundle.generateAndroidNotificationActionID(
            notificationAction.title.toString())
        return PendingIntent.getActivity(context, requestCode, intent, pendingFlags)
    }

    /**
     * Creates the [PendingIntent] for a tap on a notification action.
     *
     * On Android S and later, an action that would open an activity is routed through
     * [NotificationActivity]; otherwise a broadcast [PendingIntent] carrying the action
     * title is returned.
     *
     * @param notificationBundle The payload [Bundle].
     * @param notificationAction The [NotificationAction] to handle.
     * @return The notification tap [PendingIntent].
     */
    fun createActionTapPendingIntent(notificationBundle: NotificationBundle,
                                     notificationAction: NotificationAction): PendingIntent {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val pendingIntent = createActionPendingIntent(notificationBundle, notificationAction)
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityTapIntent(notificationBundle, notificationAction)
            }
        }
        val intent = intentFactory.buildActionIntent(
            context, notificationBundle,
            "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED").apply {
                // NotificationIntentHandler matches this title against the category's actions.
                putExtra("action_title", notificationAction.title)
        }
        return PendingIntent.getBroadcast(
            context, notificationBundle.generateAndroidNotificationActionID(
                notificationAction.title.toString()
            ), intent, pendingFlags
        )
    }

    /**
     * Creates a [PendingIntent] for the given
     * [NotificationAction].
     *
     * @param notificationBundle The payload [Bundle].
     * @param notificationAction The [NotificationAction] to handle.
     * @return The new [PendingIntent].
     */
    fun createActionPendingIntent(notificationBundle: NotificationBundle,
                                  notificationAction: NotificationAction): PendingIntent? {
        val actionTitle = notificationAction.title.toString()
        val id = notificationAction.category

        // Try getting `url` from `actionsJson` first
        val actionsJson = notificationBundle.actionsJson
        // actionsJson is keyed by the action's category, then by action title.
        val actionBundle = actionsJson?.optJSONObject(id)
        val url = actionBundle?.let {
            NotificationBundle.getJsonString(
                actionTitle,
                it
            )?.takeIf { str -> str.isNotEmpty() }
        }

        // A url is used only for foreground actions; background actions fall through to the action
        // intent or the plain tap intent.
        return if (Key.a(notificationAction) == NotificationActionState.ACTION_STATE_FOREGROUND
            && !url.isNullOrEmpty()
        ) {
            val bundle = notificationBundle.bundle
            val viewIntent = Intent().apply {
                putExtras(bundle)
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
                addFlags(Intent.FLAG_FROM_BACKGROUND)
            }

            val preExpandIntent = (System.currentTimeMillis() and 0xFFFFFFF).toInt()
            val flags = PendingIntent.FLAG_UPDATE_CURRENT

            // Use NotificationIntents to build launch intent
            val launchIntent = NotificationIntents.buildLaunchIntent(context, bundle)
            stackBuilder.apply {
                if (launchIntent != null) addNextIntent(launchIntent)
                addNextIntent(viewIntent)
            }
            // stackBuilder is a field, so calling more than one stack-building method on the same
            // factory adds to one stack; a fresh factory is made per use in the handler.
            stackBuilder.getPendingIntent(preExpandIntent, DaoHelper.withMutableFlag(flags))
        } else if (notificationAction.intent != null) {
            NotificationActionIntent(context, notificationBundle, notificationAction).pendingIntent
        } else {
            createPendingIntent(notificationBundle)
        }
    }
}
