/*
 * Only the tab text appearance is a real id; the badge, shape and tab layout styles are all 0.
 */
package com.google.android.material;

/**
 * The style ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$style {
    public static int ShapeAppearance_M3_Sys_Shape_Corner_Full = 0;
    /**
     * Copied from the app's R when the class initialises.
     */
    public static int TextAppearance_Design_Tab = com.alneto.on_app.R.style.TextAppearance_Design_Tab;
    public static int TextAppearance_MaterialComponents_Badge = 0;
    public static int Widget_Design_TabLayout = 0;
    public static int Widget_MaterialComponents_Badge = 0;

    private R$style() {
    }
}
