/*
 * Holds non-final ints that readers look up at run time: the two tab dimens are copied from the
 * app's R, and every badge, elevation and back-progress dimen is 0.
 */
package com.google.android.material;

/**
 * The dimen ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$dimen {
    /**
     * The scrollable tab minimum width comes from the app, so a change to that dimen takes effect
     * here without editing this class.
     */
    public static int design_tab_scrollable_min_width = com.alneto.on_app.R.dimen.design_tab_scrollable_min_width;
    /**
     * Copied from the app's R in the same way as the field above.
     */
    public static int design_tab_text_size_2line = com.alneto.on_app.R.dimen.design_tab_text_size_2line;
    /**
     * The m3_ and mtrl_ dimens from here on are all 0, with no app resource behind any of them.
     */
    public static int m3_back_progress_bottom_container_max_scale_x_distance = 0;
    public static int m3_back_progress_bottom_container_max_scale_y_distance = 0;
    public static int m3_back_progress_main_container_max_translation_y = 0;
    public static int m3_back_progress_main_container_min_edge_gap = 0;
    public static int m3_back_progress_side_container_max_scale_x_distance_grow = 0;
    public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 0;
    public static int m3_back_progress_side_container_max_scale_y_distance = 0;
    public static int m3_badge_size = 0;
    public static int m3_badge_with_text_size = 0;
    public static int m3_badge_with_text_vertical_padding = 0;
    public static int m3_sys_elevation_level0 = 0;
    public static int m3_sys_elevation_level1 = 0;
    public static int m3_sys_elevation_level2 = 0;
    public static int m3_sys_elevation_level3 = 0;
    public static int m3_sys_elevation_level4 = 0;
    public static int m3_sys_elevation_level5 = 0;
    public static int mtrl_badge_horizontal_edge_offset = 0;
    public static int mtrl_badge_long_text_horizontal_padding = 0;
    public static int mtrl_badge_text_horizontal_edge_offset = 0;
    public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0;
    public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0;

    private R$dimen() {
    }
}
