/*
 * Finishes a swipe dismissal: hides the message container, asks the message view to hide its
 * banner, and puts the swiped view back to full opacity, zero offset and its original height.
 */
package com.belmefen.sdk.internal.swipe

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.belmefen.sdk.internal.notification.MessageView

internal class SwipeHideListener(
    private val touchListener: SwipeDismissTouchListener,
    private val layoutParams: ViewGroup.LayoutParams,
    private val height: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val messageView: MessageView = touchListener.host.config
        messageView.container.visibility = View.GONE
        // Posted to the main looper, so hideBanner runs after this animation callback returns.
        Handler(Looper.getMainLooper()).post { messageView.hideBanner() }
        touchListener.view.alpha = 1f
        touchListener.view.translationX = 0f
        layoutParams.height = height
        touchListener.view.layoutParams = layoutParams
    }
}
