package com.instabug.library.model.v3Session

import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogData

/** An event that a feature reports on the running v3 session, with the data that goes with it. */
internal sealed class V3SessionEvent {
    /** The in-app review dialog was shown, then closed. */
    class RatingDialog(val data: RatingDialogData) : V3SessionEvent()
}
