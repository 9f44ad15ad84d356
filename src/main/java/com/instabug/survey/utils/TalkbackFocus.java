/*
 * Does nothing unless AccessibilityUtils.isTalkbackEnabled() is true. The view is made focusable
 * first because requestFocus fails on a view that cannot take focus, and the focused event makes
 * TalkBack announce the view.
 */
package com.instabug.survey.utils;

import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.instabug.library.util.AccessibilityUtils;

/**
 * With TalkBack on, moves its focus to a screen's title so that it is read first.
 */
public class TalkbackFocus {
    public static void requestFocus(TextView textView) {
        if (AccessibilityUtils.isTalkbackEnabled()) {
            textView.setFocusable(true);
            textView.requestFocus();
            textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
