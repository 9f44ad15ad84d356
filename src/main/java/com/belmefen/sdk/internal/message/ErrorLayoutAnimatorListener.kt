package com.belmefen.sdk.internal.message

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.belmefen.sdk.MessageActivity

/**
 * Sets the visibility of the activity's error layout when the animation ends.
 *
 * @param visible Whether the error layout should be visible after the animation.
 */
internal class ErrorLayoutAnimatorListener(
    private val activity: MessageActivity,
    private val visible: Boolean
) : AnimatorListenerAdapter() {

    /**
     * onAnimationEnd also runs after cancel(), so a cancelled animation still applies the final
     * visibility.
     */
    override fun onAnimationEnd(animation: Animator) {
        activity.errorLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
