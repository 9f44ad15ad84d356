/*
 * Removes a message popup's container from the window manager once its animation ends.
 */
package com.belmefen.sdk.internal.notification

import android.view.animation.Animation

internal class PopupAnimationListener(private val popup: MessageView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Posted so that removal runs after this callback returns; the token check skips a
        // container that is already detached.
        popup.handler.post {
            if (popup.container.windowToken != null) {
                popup.windowManager.removeView(popup.container)
            }

        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
