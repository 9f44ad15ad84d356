/*
 * When the popup's view detaches, removes its container at once, but only if the container still
 * has a window token.
 */
package com.belmefen.sdk.internal.notification

import android.view.View

internal class PopupAttachListener(private val popup: MessageView) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (popup.container.windowToken != null) {
            popup.windowManager.removeViewImmediate(popup.container)
        }
    }
}
