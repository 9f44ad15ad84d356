/*
 * The fields are public static and not final, so they are not compile-time constants, and every
 * reader gets the value this class holds at run time. Only colorPrimary is copied from the app's
 * R; every other attr is 0.
 */
package com.google.android.material;

/**
 * The attr ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$attr {
    public static int badgeStyle = 0;
    public static int colorControlHighlight = 0;
    /**
     * Taken from the app's R when the class initialises, so it always matches the id the app's
     * resources were built with.
     */
    public static int colorPrimary = com.alneto.on_app.R.attr.colorPrimary;
    public static int colorPrimaryVariant = 0;
    public static int colorSurface = 0;
    public static int elevationOverlayAccentColor = 0;
    public static int elevationOverlayColor = 0;
    public static int elevationOverlayEnabled = 0;
    public static int isLightTheme = 0;
    public static int isMaterial3Theme = 0;
    public static int isMaterialTheme = 0;
    public static int motionDurationMedium2 = 0;
    public static int motionDurationShort2 = 0;
    public static int motionDurationShort3 = 0;
    public static int motionEasingEmphasizedInterpolator = 0;
    public static int motionEasingStandardDecelerateInterpolator = 0;
    public static int tabStyle = 0;
    public static int textAppearanceButton = 0;
    public static int textAppearanceTitleSmall = 0;
    public static int materialThemeOverlay = 0;
    public static int theme = 0;

    private R$attr() {
    }
}
