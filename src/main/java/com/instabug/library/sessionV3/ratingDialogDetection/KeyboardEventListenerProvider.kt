/*
 * Starts keyboard tracking for an activity by wrapping its decor view, which receives the whole
 * window's insets; keep the returned source to release it later.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi

/** Follows the on-screen keyboard of an activity's window (API 30+). */
@RequiresApi(Build.VERSION_CODES.R)
internal class KeyboardEventListenerProvider {
    fun attach(activity: Activity, listener: KeyboardEventSource.KeyboardEventListener): KeyboardEventSource =
        KeyboardEventSource(activity.window.decorView, listener)
}
