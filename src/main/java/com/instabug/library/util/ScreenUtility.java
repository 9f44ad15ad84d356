/*
 * Reads how far a display cutout reaches into an activity's left and right edges, from the
 * window's root insets.
 */
package com.instabug.library.util;

import android.app.Activity;
import android.os.Build;
import android.util.Pair;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.Nullable;

/** Measures of the screen. */
public class ScreenUtility {

    /**
     * The left and right insets of the display cutout over the activity's window, or null before API 28 or when the
     * window has no cutout.
     */
    @Nullable
    public static Pair<Integer, Integer> getEdgesCutoutIfApplicable(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        // peekDecorView doesn't create the decor, so this stays null until the window has one;
        // getRootWindowInsets is null until the view is attached.
        View decorView = activity.getWindow().peekDecorView();
        WindowInsets insets = decorView == null ? null : decorView.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) return null;
        // First is the left inset, second the right, both in pixels.
        return new Pair<>(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
    }
}
