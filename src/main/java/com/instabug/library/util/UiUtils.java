/*
 * A UI tweak for spinners that clears both focus flags, for key navigation and for touch mode.
 */
package com.instabug.library.util;

import android.widget.Spinner;

public class UiUtils {
    /**
     * Keeps the spinner from taking the focus (and with it raising the keyboard's focus chain);
     * a tap still opens its dropdown.
     */
    public static void avoidDropdownFocus(Spinner spinner) {
        // A null spinner is ignored rather than causing an exception.
        if (spinner == null) return;
        spinner.setFocusable(false);
        spinner.setFocusableInTouchMode(false);
    }
}
