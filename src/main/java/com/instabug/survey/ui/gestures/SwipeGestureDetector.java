/*
 * Turns a down/up touch pair into a swipe decision for a caller that forwards every event of the
 * view. Between the two calls the down position is stored in the view's own tag, so this code
 * overwrites and then clears any tag the view had.
 */
package com.instabug.survey.ui.gestures;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipes on a survey's dialog: a swipe up expands it, a swipe down closes it.
 */
public class SwipeGestureDetector {

    public interface Listener {
        /** Swiped up. */
        void onSwipeUp();

        /** Swiped down. */
        void close();
    }

    /**
     * Feeds one touch event; the swipe is judged when the finger lifts, from where it went down
     * (kept in the view's tag).
     */
    public static void handleTouch(View view, MotionEvent event, boolean swipeUpEnabled, boolean swipeDownEnabled, Listener listener) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setTag(event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                if (!(view.getTag() instanceof Float)) return;
                float dy = event.getRawY() - (Float) view.getTag();
                view.setTag(null);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // dy is in screen pixels and positive downward. With a slop of 24, dy 30 closes,
                // dy -30 swipes up, and dy 10 or a disabled direction does nothing.
                if (dy > slop && swipeDownEnabled) {
                    listener.close();
                } else if (dy < -slop && swipeUpEnabled) {
                    listener.onSwipeUp();
                }
                break;
            default:
                break;
        }
    }
}
