/*
 * Turns an incoming notification Intent into callbacks and a follow-up PendingIntent. handleIntent
 * wraps the extras in a NotificationBundle, attaches any reply input, then branches on the intent
 * action. A plain tap goes to tappedFlow and tappedListeners. An action tap is matched against the
 * configured category's actions and goes to actionTappedFlow and actionTappedListeners. Emits and
 * listener calls run under SdkManager's lock, and the PendingIntent from PendingIntentFactory is
 * sent afterwards, outside the lock.
 */
package com.belmefen.sdk.internal.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.RemoteInput
import com.google.crypto.tink.Key
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.interfaces.NotificationActionTappedListener
import com.belmefen.sdk.interfaces.NotificationTappedListener
import com.belmefen.sdk.internal.data.FontRetrievalHelper
import com.belmefen.sdk.model.ActionTapped
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class NotificationIntentHandler(
    private val context: Context,
) {
    val tappedListeners: HashSet<NotificationTappedListener> = HashSet()
    val actionTappedListeners: HashSet<NotificationActionTappedListener> = HashSet()

    // Shared flows for coroutine-based notification handling
    val tappedFlow = MutableSharedFlow<Pair<Context, Bundle>>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Like tappedFlow, the replay buffer keeps only the five newest events: after seven taps, a
     * new collector receives taps three to seven.
     */
    val actionTappedFlow = MutableSharedFlow<Triple<Context, Bundle, ActionTapped>>(
        replay = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun handleIntent(intent: Intent) {
        // An intent without extras is ignored completely: no emit, no listener call, no cancel.
        val intentExtras = intent.extras ?: return
        val bundle = NotificationBundle(intentExtras)

        // Check if we have a response from a Reply type NotificationAction
        val remoteInputResults = RemoteInput.getResultsFromIntent(intent)
        if (remoteInputResults != null) {
            // Keep the remote input results on the bundle
            bundle.extras = remoteInputResults
        }
        // An intent without an action is dropped here, after the bundle is built; unknown actions
        // fall through the when with no effect.
        val action = intent.action ?: return
        val bundleB = bundle.bundle
        when (action) {
            "com.belmefen.sdk.NOTIFICATION_TAPPED" -> {
                // Notify flow collectors and listeners while holding the SDK lock
                withSdkLock {
                    // With DROP_OLDEST, tryEmit does not fail for lack of buffer space, so its
                    // result is not checked.
                    tappedFlow.tryEmit(Pair(context, bundleB))
                    // The listener callbacks take no arguments; the tap data reaches collectors
                    // only through the flow.
                    tappedListeners.forEach { it.onNotificationTapped() }
                }

                // createPendingIntent picks a url view, then a message screen, then the app's
                // launch intent, in that order.
                FontRetrievalHelper.sendIntent(
                    PendingIntentFactory(
                        context,
                        SdkManager.getInstance().notificationConfig
                    ).createPendingIntent(bundle)
                )
            }
            "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED" -> {
                // Action taps are handled only when the payload carries a "_nid" string; otherwise
                // the tap is silently ignored.
                if (bundleB.getString("_nid") != null) {
                    val category = bundle.category
                    if (category != null) {
                        val config = SdkManager.getInstance().notificationConfig
                        // An unknown category ends handling silently.
                        val foundCategory = config.categories[category]
                        if (foundCategory != null) {
                            // Handle every action of the category whose title matches the tapped one
                            for (action in foundCategory.actions) {
                                // The "action_title" extra is what PendingIntentFactory puts on
                                // action-tap intents; if several actions share the title, each
                                // match is handled in turn.
                                if (action.title?.toString() == bundleB.getString("action_title")) {
                                    // An action without a category is reported with an empty
                                    // string.
                                    val actionTapped = ActionTapped(
                                        title = action.title.toString(),
                                        category = action.category.orEmpty(),
                                        actionState = Key.a(action),
                                    )

                                    // Notify flow collectors and listeners while holding the SDK lock
                                    withSdkLock {
                                        actionTappedFlow.tryEmit(Triple(context, bundleB, actionTapped))
                                        actionTappedListeners.forEach { it.onNotificationActionTapped() }
                                    }

                                    // createActionPendingIntent uses a foreground url first, then
                                    // the action's own intent, then falls back to
                                    // createPendingIntent.
                                    FontRetrievalHelper.sendIntent(
                                        PendingIntentFactory(
                                            context,
                                            SdkManager.getInstance().notificationConfig
                                        ).createActionPendingIntent(bundle, action)
                                    )

                                    // Actions without a reply input close the notification themselves
                                    if (action.input == null) {
                                        val notificationManager =
                                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                        // The cancel takes effect only if the notification was
                                        // posted under the id this bundle generates.
                                        val notificationId = bundle.generateAndroidNotificationID()
                                        notificationManager.cancel(notificationId)
                                        // Before Build.VERSION_CODES.S (31), we had to close the panel manually
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Runs the block while holding the SDK lock
    private inline fun withSdkLock(block: () -> Unit) {
        try {
            SdkManager.getInstance().lock.lock()
            // Being inline, block runs in handleIntent's frame with the lock held, so other code
            // taking the same lock waits for every listener to return.
            block()
        } finally {
            // The lock is released even when a listener throws; the exception still leaves
            // handleIntent, skipping the pending intent and cancel.
            SdkManager.getInstance().lock.unlock()
        }
    }
}
