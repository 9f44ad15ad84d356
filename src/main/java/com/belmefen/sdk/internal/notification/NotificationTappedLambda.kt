/*
 * Waits for notification taps: it reads the tapped flow from the SDK's notification intent handler
 * and collects it with a NotificationTappedCollector bound to owner, logging and returning early
 * if the handler or flow is missing.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log

class NotificationTappedLambda(private val owner: ActivityTracker) {
    suspend operator fun invoke() {
        val intentHandler = SdkManager.getInstance().notificationIntentHandler
        if (intentHandler == null) {
            Log.d("Marigold", "Tapped Flow is null")
            return
        }
            val flow = intentHandler.tappedFlow
        if (flow == null) {
            Log.d("Marigold", "Tapped Flow is null")
            return
        }
        flow.collect(NotificationTappedCollector(owner))
    }
}
