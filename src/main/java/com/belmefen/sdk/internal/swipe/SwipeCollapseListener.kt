/*
 * Runs once a swiped view has finished sliding off: it shrinks the view's height down to one
 * pixel, then hands off to SwipeHideListener to hide it and restore it.
 */
package com.belmefen.sdk.internal.swipe

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

internal class SwipeCollapseListener(
    private val touchListener: SwipeDismissTouchListener
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The same LayoutParams object is mutated on every frame and passed on, so
        // SwipeHideListener can put its height back afterwards.
        val lp = touchListener.view.layoutParams
        val originalHeight = touchListener.view.height

        val animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(touchListener.animDuration)
        animator.addListener(SwipeHideListener(touchListener, lp, originalHeight))
        animator.addUpdateListener { valueAnimator ->
            lp.height = valueAnimator.animatedValue as Int
            touchListener.view.layoutParams = lp
        }
        animator.start()
    }
}
