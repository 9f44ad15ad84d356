/*
 * Converts dp to pixels: 10 dp at density 2.75 is 27.5, which rounds to 28.
 */
package com.instabug.library.view;

import android.content.Context;

public class ViewUtils {
    public static int convertDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
