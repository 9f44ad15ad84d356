/*
 * Turns window inset changes into keyboard show and hide callbacks. It installs an inset listener
 * on the view as soon as it is built, replacing any inset listener already set there, and release
 * clears it.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi

/**
 * Tells the listener when the keyboard shows or hides in the view's window, read from the insets
 * that the window applies, with the monotonic time; until released.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal class KeyboardEventSource(private val view: View, private val listener: KeyboardEventListener) {
    private var isShown = false

    init {
        view.setOnApplyWindowInsetsListener { v, insets ->
            val shown = insets.isVisible(WindowInsets.Type.ime())
            // Only changes are reported, so repeated inset passes with the keyboard still shown
            // call nothing.
            if (shown != isShown) {
                isShown = shown
                listener.onKeyboardVisibilityChanged(shown, System.nanoTime() / 1000L)
            }
            // Hands the insets on to the view's own handling, which the listener would otherwise
            // replace.
            v.onApplyWindowInsets(insets)
        }
    }

    fun release() = view.setOnApplyWindowInsetsListener(null)

    fun interface KeyboardEventListener {
        fun onKeyboardVisibilityChanged(isShown: Boolean, monotonicTimeMicros: Long)
    }
}
