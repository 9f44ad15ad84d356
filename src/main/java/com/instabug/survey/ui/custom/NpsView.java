/*
 * Builds the eleven cells in the constructor and keeps the picked score in one field, which
 * setScore both stores and paints. A tap goes through setScore first and then to the listener, so
 * the listener already sees the new getScore. setScore called from code repaints without telling
 * anyone.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;

/**
 * The NPS scale: eleven score cells, the selected one filled with the primary colour.
 */
public class NpsView extends NpsAbstractView {

    /**
     * -1 means nothing is picked; otherwise the score equals the index of its cell.
     */
    private int score = -1;

    public NpsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i <= 10; i++) {
            final int value = i;
            TextView cell = new TextView(context);
            cell.setText(String.valueOf(i));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 24, 0, 24);
            cell.setOnClickListener(v -> {
                setScore(value);
                if (selectionListener != null) selectionListener.onScoreSelected(value);
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setScore(-1);
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        // A score outside 0 to 10, such as -1, matches no cell, so every cell is painted
        // unselected.
        for (int i = 0; i < getChildCount(); i++) {
            TextView cell = (TextView) getChildAt(i);
            boolean selected = i == score;
            cell.setBackgroundColor(selected ? InstabugCore.getPrimaryColor() : 0xFFEEEEEE);
            cell.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        }
    }
}
