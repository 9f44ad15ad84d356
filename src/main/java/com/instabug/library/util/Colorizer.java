/*
 * Tints drawables with a solid color, either a given one or the SDK's primary color.
 */
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;

public class Colorizer {

    @Nullable
    public static Drawable getTintedDrawable(int color, @Nullable Drawable drawable) {
        if (drawable == null) return null;
        // mutate gives this drawable its own state, so the filter doesn't tint other drawables
        // that share its resource; SRC_IN keeps the shape and swaps the color.
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    @Nullable
    public static Drawable getPrimaryColorTintedDrawable(@Nullable Drawable drawable) {
        return getTintedDrawable(InstabugCore.getPrimaryColor(), drawable);
    }
}
