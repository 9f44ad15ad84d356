/*
 * SessionManager.reportEvent passes each rating-dialog JSON through decorateRatingData with
 * monotonic microseconds and keeps the original when it returns null.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

/** Records the app's rating-dialog API call and decorates the rating dialog's data with what it implies. */
interface RatingDialogRecorder {
    fun recordDialogApi(monotonicTimeMicros: Long)

    fun decorateRatingData(monotonicTimeMicros: Long, originalJson: String?): String?

    fun reset()
}
