/*
 * Classifies a root view into one of three constants by its window's layout type.
 */
package com.instabug.library.instacapture.screenshot;

import android.view.WindowManager;

/** Tells what kind of window a root view heads. */
public class RootViewTypeResolver {

    /** An activity's own window. */
    public static final int ACTIVITY = 1;
    /** Another application window, such as a dialog's. */
    public static final int DIALOG = 2;
    /** A sub-window (a popup) or a system window. */
    public static final int OTHER = 3;

    public static int resolve(RootViewInfo rootView) {
        int type = rootView.getLayoutParams().type;
        if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return ACTIVITY;
        // Application window types end at LAST_APPLICATION_WINDOW (99), so a type such as
        // TYPE_APPLICATION (2) is DIALOG. Sub-windows (from 1000) and system windows (from 2000)
        // are OTHER.
        if (type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) return DIALOG;
        return OTHER;
    }
}
