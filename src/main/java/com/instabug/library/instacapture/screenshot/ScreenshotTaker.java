/*
 * Entry point for screenshots. It checks the API level and passes the activity and the view ids to
 * hide to PixelCopyCapturer, returning its Observable as it is. Callers must handle a null result
 * on older devices.
 */
package com.instabug.library.instacapture.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.Nullable;

import com.instabug.library.instacapture.screenshot.pixelcopy.PixelCopyCapturer;

import io.reactivexport.Observable;

/** Takes a screenshot of an activity. */
public class ScreenshotTaker {

    /**
     * The activity's screenshot with the given views hidden, copied from its window (PixelCopy); null before API 26,
     * which has no window copy.
     */
    @Nullable
    public static Observable<Bitmap> takeScreenshot(Activity activity, int[] viewIdsToBeHidden) {
        // Returning null rather than an empty Observable leaves the fallback to the caller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        return PixelCopyCapturer.captureObservable(activity, viewIdsToBeHidden);
    }
}
