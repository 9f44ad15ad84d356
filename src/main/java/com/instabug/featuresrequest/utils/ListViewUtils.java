/*
 * Sets a ListView's layout height to the sum of its items' measured heights plus the dividers
 * between them, so every row is laid out at once.
 */
package com.instabug.featuresrequest.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class ListViewUtils {
    public static void measureAndSetListHeight(ListView listView) {
        if (listView == null)
            return;
        Adapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int width = listView.getWidth();
        // Each item may be as wide as the list but no wider, and its height is unconstrained, so
        // it reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View item;
        for (int i = 0; i < adapter.getCount(); i++) {
            item = adapter.getView(i, null, listView);
            if (item == null) continue;

            item.measure(desiredWidth, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three items of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px.
        int totalDividerHeight = listView.getDividerHeight() * (adapter.getCount() - 1);
        params.height = totalHeight + totalDividerHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
