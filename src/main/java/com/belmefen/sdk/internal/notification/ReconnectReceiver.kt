/*
 * On any broadcast, requeues message 2 on the handler of a visible view.
 */
package com.belmefen.sdk.internal.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReconnectReceiver(private val view: MessageView) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!view.isVisible) return
        // Removing first means repeated broadcasts do not pile up copies of message 2.
        view.handler.removeMessages(2)
        view.handler.sendEmptyMessage(2)
    }
}
