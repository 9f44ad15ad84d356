package com.instabug.library.sessionV3.ratingDialogDetection

/**
 * Payload attached to a session's "rating dialog" event when the user opens the rating dialog
 * (such as app-store rating dialog)
 *
 * @property endTimeStampMicros   Wall-clock timestamp of when the dialog was dismissed
 * @property dialogDurationMicros Time between the dialog's open and close transitions.
 * @property keyboardDurationMicros Cumulative time the on-screen keyboard was visible while the
 *                                  dialog was open. 0 on Android < 30 since keyboard is not detected,
 *                                  null when no keyboard time was recorded.
 */
internal data class RatingDialogData(
    val endTimeStampMicros: Long,
    val dialogDurationMicros: Long,
    val keyboardDurationMicros: Long?,
)
