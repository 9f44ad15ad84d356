/*
 * Shows long text in a TextView in one of two forms: cut short with a clickable see-more label, or
 * in full with a clickable see-less label. The label is drawn in the primary color without an
 * underline. Each label's click handler calls setTruncatedText again with the state flipped and
 * then runs the optional callback, so the view keeps toggling between the two forms.
 */
package com.instabug.featuresrequest.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.instabug.library.core.InstabugCore;

public abstract class ExpandableTextHelper {
    public static void setTruncatedText(final TextView textView, final String text, final String txtSeeMore,
                                        final String txtSeeLess, final boolean seeMore, final Runnable onTextStateChanged) {
        // Keeps the view's first text in its tag; later calls never overwrite it.
        if (textView.getTag() == null)
            textView.setTag(textView.getText());
        // Text under 170 characters is shown as is, with no label and no link handling.
        if (text.length() < 170) {
            textView.setText(text);
        } else {
            if (seeMore) {
                // Example: a 200-character text with an 8-character see-more label gives 170 + 4 +
                // 8 = 182 characters, and both spans cover positions 174 to 182, which is just the
                // label.
                String shortString = text.substring(0, 170) + "... " + txtSeeMore;
                SpannableStringBuilder ssb = new SpannableStringBuilder(shortString);
                ssb.setSpan(new ForegroundColorSpan(InstabugCore.getPrimaryColor()), shortString.length() - txtSeeMore.length(), shortString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        setTruncatedText(textView, text, txtSeeMore, txtSeeLess, !seeMore, onTextStateChanged);
                        if (onTextStateChanged != null)
                            onTextStateChanged.run();
                    }
                }, shortString.length() - txtSeeMore.length(), shortString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ssb);
            } else {
                String longString = text + " " + txtSeeLess;
                SpannableStringBuilder ssb = new SpannableStringBuilder(longString);
                ssb.setSpan(new ForegroundColorSpan(InstabugCore.getPrimaryColor()), longString.length() - txtSeeLess.length(), longString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        setTruncatedText(textView, text, txtSeeMore, txtSeeLess, !seeMore, onTextStateChanged);
                        if (onTextStateChanged != null)
                            onTextStateChanged.run();
                    }
                }, longString.length() - txtSeeLess.length(), longString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ssb);
            }
            // Lets the TextView pass touches to the ClickableSpan; without it the labels cannot be
            // clicked.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static abstract class NoUnderlineClickableSpan extends ClickableSpan {
        public NoUnderlineClickableSpan() {
            super();
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            // Skips the base implementation, so the span adds neither link color nor underline;
            // the label's color comes from the ForegroundColorSpan instead.
            drawState.setUnderlineText(false);
        }
    }
}
