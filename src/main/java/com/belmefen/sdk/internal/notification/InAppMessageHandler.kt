/*
 * Drives an in-app message view on the main looper by message code, holding the view weakly so
 * queued messages do not keep it reachable. Code 2 repositions it, code 3 marks it hidden, and
 * code 4 marks it shown only when its anchor is attached to a window, logging otherwise when the
 * flag is set.
 */
package com.belmefen.sdk.internal.notification

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.lang.ref.WeakReference

//Handles showing, hiding, and positioning messages.
class InAppMessageHandler(owner: MessageView) : Handler(Looper.getMainLooper()) {
    private val ownerRef = WeakReference(owner)

    override fun handleMessage(msg: Message) {
        val owner = ownerRef.get() ?: return

        when (msg.what) {
            2 -> {
                // Restart the auto-hide countdown before repositioning.
                if (owner.autoHide) {
                    val handler = owner.messageHandler
                    // Removing first leaves at most one pending hide, so each reposition pushes
                    // the hide back by hideDelay milliseconds.
                    handler.removeMessages(3)
                    handler.sendEmptyMessageDelayed(3, owner.hideDelay.toLong())
                }
                owner.updatePosition()
            }

            3 -> {
                owner.isShown = false
            }

            4 -> {
                if (owner.anchorView.windowToken == null) {
                    if (BuildUtils.disabledFlag) {
                        // initialises the SDK singleton if needed
                        SdkManager.sharedInstance()
                        Log.e("a0", "Cannot make inAppNotification visible if the owner view is not attached to a window.")
                    }
                    return
                }
                owner.isShown = true
            }
        }
    }
}
