/*
 * Receives activity starts and dialog opens and closes by name; the tracking delegate reports
 * resumed and paused activities to it as dialogs.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity

/** Told of the activities that start, and of the dialogs (by name) that open and close. */
interface RatingDialogEventListener {
    fun onActivityStarted(activity: Activity)

    fun onDialogOpened(dialogName: String?)

    fun onDialogClosed(dialogName: String?)
}
