/*
 * Draws overlay windows onto a bitmap that already holds the activity's window. It lists the shown
 * roots, leaving out the SDK's ignored ids, skips the base application window, and draws each
 * remaining view at its position on screen.
 */
package com.instabug.library.instacapture.screenshot.pixelcopy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.instabug.library.instacapture.screenshot.FieldHelper;
import com.instabug.library.instacapture.screenshot.RootViewInfo;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;

/** Draws the windows shown over the activity (dialogs, popups) onto its captured window. */
class DialogsCapturer {

    static void captureDialogs(Activity activity, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        int[] location = new int[2];
        for (RootViewInfo rootView : FieldHelper.getRootViews(activity, CoreServiceLocator.getIgnoredViewsIds())) {
            if (!rootView.isOverlayViews()) continue;
            View view = rootView.getView();
            view.getLocationOnScreen(location);
            // save and restore undo the translation, so each window is placed from the bitmap's
            // origin rather than from the previous window's offset.
            canvas.save();
            canvas.translate(location[0], location[1]);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
