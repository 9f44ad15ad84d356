package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Tracks cumulative keyboard-visible time within the rating dialog window.
 *
 * Pairs "keyboard shown" events with the next "keyboard hidden" event AND a positive-matching start time.
 * Multiple visibilities inside the dialog window are accumulated.
 */
internal class KeyboardDurationDetector(private val keyboardEventListenerProvider: KeyboardEventListenerProvider) :
    RatingDialogDetectionCallback, KeyboardEventSource.KeyboardEventListener {

    /**
     * Held weakly so a finished or destroyed activity's keyboard source can still be garbage
     * collected while this detector lives on.
     */
    private var activityRef: WeakReference<KeyboardEventSource>? = null
    private var startTimeMicros: Long? = null
    private var durationMicros: Long = 0L

    override fun attachActivity(activity: Activity) {
        // Attaches only when no live source is held, so repeated starts of the same activity never
        // register a second listener.
        if (activityRef?.get() == null) {
            // store the keyboard event source ref
            activityRef = WeakReference(
                keyboardEventListenerProvider.attach(activity, this)
            )
        }
    }

    /**
     * Zero means no shown/hidden pair completed, so it is reported as null rather than as a zero
     * duration.
     */
    override fun getDuration() = durationMicros.takeIf { it > 0 }

    override fun cancelDetection() {
        // Releases the source before dropping the reference, then clears all state so the next
        // dialog starts counting from zero.
        activityRef?.get()?.release()

        activityRef = null
        startTimeMicros = null
        durationMicros = 0L
    }

    override fun onKeyboardVisibilityChanged(isShown: Boolean, monotonicTimeMicros: Long) {
        // Only accumulate time when the keyboard is hidden.
        // When the keyboard is shown, we just record the start time
        if (isShown) {
            // A second "shown" with no "hidden" in between overwrites the earlier start, so only
            // the latest visibility is counted.
            startTimeMicros = monotonicTimeMicros
        } else {
            accumulateDuration(monotonicTimeMicros)
        }
    }

    private fun accumulateDuration(now: Long) {
        // if start time exists; otherwise the keyboard shown event was missed
        startTimeMicros.takeIf { it != null && it > 0 }?.let {
            durationMicros += now - it
            // reset start time
            startTimeMicros = null
        }
    }
}
