/*
 * Styles a status label as a rounded, outlined tag whose border and text share one colour.
 */
package com.instabug.featuresrequest.utils;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public abstract class StatusColorUtils {
    /**
     * Draws the status label as an outlined tag in the status colour.
     */
    public static void setStatusColor(TextView txtStatus, int color) {
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable takes radius and stroke width in pixels, not dp, so the tag looks
        // thinner on denser screens.
        background.setCornerRadius(8f);
        background.setStroke(2, color);
        txtStatus.setBackground(background);
        txtStatus.setTextColor(color);
    }
}
