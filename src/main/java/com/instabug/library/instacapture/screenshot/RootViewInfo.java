/*
 * Immutable pair of a window's root view and its layout params, as FieldHelper reads them.
 */
package com.instabug.library.instacapture.screenshot;

import android.view.View;
import android.view.WindowManager;

/** A window's root view with the layout parameters that it was added with. */
public class RootViewInfo {

    private final View view;
    private final WindowManager.LayoutParams layoutParams;

    public RootViewInfo(View view, WindowManager.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    public View getView() {
        return view;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /** Whether the window lies over the activity's own one (a dialog, a popup) rather than being it. */
    public boolean isOverlayViews() {
        // Every window type other than TYPE_BASE_APPLICATION counts as an overlay, including
        // dialogs, panels and system windows. DialogsCapturer uses this test to decide which
        // windows to draw over the captured one.
        return layoutParams.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }
}
