package com.instabug.survey.ui.gestures;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipes on a survey's dialog: a swipe up expands it, a swipe down closes it.
 */
public class b {

    public interface b_2 {
        /** Swiped up. */
        void b();

        /** Swiped down. */
        void close();
    }

    /**
     * Feeds one touch event; the swipe is judged when the finger lifts, from where it went down
     * (kept in the view's tag).
     */
    public static void a(View view, MotionEvent event, boolean swipeUpEnabled, boolean swipeDownEnabled, b_2 listener) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setTag(event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                if (!(view.getTag() instanceof Float)) return;
                float dy = event.getRawY() - (Float) view.getTag();
                view.setTag(null);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (dy > slop && swipeDownEnabled) {
                    listener.close();
                } else if (dy < -slop && swipeUpEnabled) {
                    listener.b();
                }
                break;
            default:
                break;
        }
    }
}
