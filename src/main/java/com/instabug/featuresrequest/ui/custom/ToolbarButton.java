/*
 * Immutable description of a toolbar button that BaseFeaturesFragment turns into an ImageButton;
 * the fields are package-private for that class to read.
 */
package com.instabug.featuresrequest.ui.custom;

import androidx.annotation.DrawableRes;

/**
 * A button of a feature-request screen's toolbar: its icon, its content description (a string id,
 * or -1 for none) and what a click does.
 */
public class ToolbarButton {

    public enum ButtonStyle {ICON}

    @DrawableRes
    final int icon;
    /**
     * A string resource id, passed to getString unless it is -1.
     */
    final int description;
    final Runnable action;
    final ButtonStyle style;

    public ToolbarButton(@DrawableRes int icon, int description, Runnable action, ButtonStyle style) {
        this.icon = icon;
        this.description = description;
        this.action = action;
        this.style = style;
    }
}
