/*
 * Base of the score rows: subclasses build the cells and call selectionListener when one is
 * picked. Callers register through setOnSelectionListener, and passing null stops the reports.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A row of the scores 0 to 10; picking one tells the listener.
 */
public abstract class NpsAbstractView extends LinearLayout {

    public interface OnSelectionListener {
        void onScoreSelected(int score);
    }

    @Nullable
    protected OnSelectionListener selectionListener;

    public NpsAbstractView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionListener(@Nullable OnSelectionListener listener) {
        selectionListener = listener;
    }
}
