/*
 * Gives a view a fresh rounded, solid-colour background, replacing whatever background it had.
 */
package com.instabug.library.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class DrawableUtils {
    /**
     * Gives the view a rounded background in the colour.
     */
    public static void setColor(View view, int color) {
        GradientDrawable background = new GradientDrawable();
        // The radius is in pixels, so it doesn't scale with screen density.
        background.setCornerRadius(12f);
        background.setColor(color);
        view.setBackground(background);
    }
}
