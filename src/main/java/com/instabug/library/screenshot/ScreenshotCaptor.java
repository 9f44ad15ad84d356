/*
 * Declares the callback for a capture's outcome: the error on failure, the Bitmap on success.
 */
package com.instabug.library.screenshot;

import android.graphics.Bitmap;

/** Captures screenshots. */
public interface ScreenshotCaptor {

    /** Hears how a capture ended. */
    interface CapturingCallback {
        void onCapturingFailure(Throwable throwable);

        void onCapturingSuccess(Bitmap bitmap);
    }
}
