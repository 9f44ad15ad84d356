/*
 * Waits for action taps: it reads the action-tapped flow from the SDK's notification intent
 * handler and collects it with an ActionTappedCollector bound to owner, logging and returning
 * early if the handler or flow is missing.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log

class ActionTappedLambda(private val owner: ActivityTracker) {
    suspend operator fun invoke() {
        val intentHandler = SdkManager.getInstance().notificationIntentHandler
        if (intentHandler == null) {
            Log.d("Marigold", "Action Tapped Flow is null")
            return
        }
        val flow = intentHandler.actionTappedFlow
        if (flow == null) {
            Log.d("Marigold", "Action Tapped Flow is null")
            return
        }
        flow.collect(ActionTappedCollector(owner))
    }
}
