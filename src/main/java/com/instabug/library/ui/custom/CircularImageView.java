/*
 * Clips an ImageView's drawing to a circle by setting a clip path before the normal draw.
 */
package com.instabug.library.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * An image cut to a circle (the chat's avatars).
 */
public class CircularImageView extends ImageView {

    private final Path clip = new Path();

    public CircularImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The circle is centered and its radius is half the shorter side, so a 100×60 view gets
        // radius 30 at (50, 30) and the sides of a wide image are cut off; the reused path is
        // rebuilt on each draw.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
