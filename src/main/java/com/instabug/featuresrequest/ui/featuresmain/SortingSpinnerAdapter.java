/*
 * Backs the sort spinner with string labels, using separate closed and dropdown layouts, and bolds
 * the chosen label in the open list.
 */
package com.instabug.featuresrequest.ui.featuresmain;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The sort choices; the dropdown shows the selected one in bold.
 */
public class SortingSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * -1 matches no position, so nothing is bold until a selection is set.
     */
    private int selectedItem = -1;

    public SortingSpinnerAdapter(Context context, int layout, int dropDownLayout, List<String> items) {
        super(context, layout, items);
        setDropDownViewResource(dropDownLayout);
    }

    public void setSelectedItem(int position) {
        // Nothing is notified; the bold moves the next time dropdown rows are built.
        selectedItem = position;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(null, position == selectedItem ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }
}
