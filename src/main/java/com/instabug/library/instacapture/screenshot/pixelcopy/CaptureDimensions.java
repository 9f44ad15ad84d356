/*
 * Computes the bitmap size for a screenshot from the display's full physical size, taking the left
 * and right cutout insets off the width. If the activity, display, resources or display metrics
 * are null, the constructor returns early and width and height stay 0.
 */
package com.instabug.library.instacapture.screenshot.pixelcopy;

import android.app.Activity;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;

import com.instabug.library.util.ScreenUtility;

/**
 * Used to calculate the required dimensions of the
 * captured screenshot
 */
public class CaptureDimensions {

    /**
     * Both stay 0 when the constructor returns early.
     */
    public int width;
    public int height;

    public CaptureDimensions(Activity activity) {
        if (activity == null) return;
        if (activity.getWindowManager().getDefaultDisplay() == null) return;
        if (activity.getResources() == null) return;
        if (activity.getResources().getDisplayMetrics() == null) return;

        Point point = getRealDisplaySize(activity.getWindowManager().getDefaultDisplay());
        Pair<Integer, Integer> horizontalSafeInsets = ScreenUtility.getEdgesCutoutIfApplicable(activity);
        // For example, a real width of 1080 with insets of 80 and 0 gives a width of 1000. With no
        // insets the full width is used.
        int cutoutDimension = horizontalSafeInsets != null ? horizontalSafeInsets.first + horizontalSafeInsets.second : 0;

        width = point.x - cutoutDimension;
        height = point.y;
    }

    private Point getRealDisplaySize(Display display) {
        Point point = new Point();
        if (display == null) return point;
        // getRealSize fills in the full size of the display, including areas that system bars
        // cover.
        display.getRealSize(point);
        return point;
    }
}
