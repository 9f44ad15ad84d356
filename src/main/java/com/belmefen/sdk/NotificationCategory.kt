package com.belmefen.sdk

import android.app.PendingIntent
import android.content.Intent

import androidx.annotation.Keep

import com.belmefen.sdk.internal.message.NotificationAction
import com.alneto.on_app.R

import java.util.LinkedHashSet

/**
 * Represents a category of notification action buttons, identified by its identifier.
 */

class NotificationCategory(identifier: String?) {
    /**
     * LinkedHashSet keeps actions in insertion order, which is the order they are added.
     */
    internal val actions: LinkedHashSet<NotificationAction> = LinkedHashSet()
    private val identifier: String?

    init {
        this.identifier = identifier
    }

    /**
     * Adds an action button to the current notification category.
     *
     * @param title the title of the action button
     * @param action the [Intent] invoked after the action button is pressed
     */
    fun addAction(title: String?, action: Intent?) {
        val notificationAction = NotificationAction()
        notificationAction.title = title
        notificationAction.category = identifier
        notificationAction.icon = R.drawable.bg_notification
        notificationAction.intent = action
        // FLAG_UPDATE_CURRENT lets a reused pending intent pick up the new extras.
        notificationAction.flags = PendingIntent.FLAG_UPDATE_CURRENT
        notificationAction.payload = null
        actions.add(notificationAction)
    }

    @Keep
    companion object

}
