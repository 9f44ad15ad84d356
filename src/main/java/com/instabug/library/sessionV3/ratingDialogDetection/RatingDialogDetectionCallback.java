/*
 * Declares a contract to read a duration, cancel detection and attach an Activity.
 */
package com.instabug.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

public interface RatingDialogDetectionCallback {

    Long getDuration();

    void cancelDetection();

    void attachActivity(Activity activity);
}
