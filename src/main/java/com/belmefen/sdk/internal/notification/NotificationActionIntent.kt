/*
 * At construction, copies the action's intent, adds the notification bundle's extras, and wraps
 * the result as an activity, service or broadcast PendingIntent according to the class its
 * component names; an action with no intent gives null.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.internal.data.DaoHelper
import com.belmefen.sdk.internal.message.NotificationAction

/** The [PendingIntent] that runs an action's own intent with the notification's payload. */
internal class NotificationActionIntent(context: Context, bundle: NotificationBundle, action: NotificationAction) {
    val pendingIntent: PendingIntent? = action.intent?.let { Intent(it).putExtras(bundle.bundle) }?.let { intent ->
        val target = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
        // The request code and the intent, without its extras, identify a PendingIntent, so
        // actions with equal intents need different codes to stay apart.
        val code = action.requestCode
        val flags = DaoHelper.withMutableFlag(action.flags)
        when {
            target != null && Activity::class.java.isAssignableFrom(target) -> PendingIntent.getActivity(context, code, intent, flags)
            target != null && Service::class.java.isAssignableFrom(target) -> PendingIntent.getService(context, code, intent, flags)
            else -> PendingIntent.getBroadcast(context, code, intent, flags)
        }
    }
}
