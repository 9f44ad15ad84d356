/*
 * Builds five tappable star cells in the constructor and holds one clamped rating, which setRating
 * stores, repaints and reports. Taps call setRating with fromUser true, while code calls choose
 * the flag themselves. The listener hears every call, including calls that leave the rating
 * unchanged.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;

/**
 * Five stars; tapping the n-th rates n, and the stars up to the rating fill with the primary
 * colour.
 */
public class RatingAbstractView extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(RatingAbstractView ratingView, float score, boolean fromUser);
    }

    private static final int STARS = 5;
    private float rating;
    @Nullable
    private OnRatingChangeListener listener;

    public RatingAbstractView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= STARS; i++) {
            final int value = i;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(32);
            star.setGravity(Gravity.CENTER);
            star.setOnClickListener(v -> setRating(value, true));
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Paints every star empty; no listener can be registered yet, so nothing is reported.
        setRating(0, false);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating, boolean fromUser) {
        // Clamped to 0..5: 7 becomes 5 and -2 becomes 0, and fractions are kept.
        this.rating = Math.max(0, Math.min(STARS, rating));
        // Cell i is filled when i < rating: a rating of 3 fills cells 0 to 2, and 2.5 also fills
        // cells 0 to 2.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < this.rating ? InstabugCore.getPrimaryColor() : 0xFFCCCCCC);
        }
        if (listener != null) listener.onRatingChanged(this, this.rating, fromUser);
    }

    public void setOnRatingBarChangeListener(@Nullable OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
