/*
 * Non-final ints read at run time: one string id comes from the app, and the four badge strings
 * are 0.
 */
package com.google.android.material;

/**
 * The string ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$string {
    /**
     * The tab item role description is the only string here with an app resource behind it.
     */
    public static int item_view_role_description = com.alneto.on_app.R.string.item_view_role_description;
    public static int m3_exceed_max_badge_text_suffix = 0;
    public static int mtrl_badge_numberless_content_description = 0;
    public static int mtrl_exceed_max_badge_number_content_description = 0;
    public static int mtrl_exceed_max_badge_number_suffix = 0;

    private R$string() {
    }
}
