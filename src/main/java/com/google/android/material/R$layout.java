/*
 * Both layout fields copy the app's tab icon and tab text layout ids, so neither of them is 0.
 */
package com.google.android.material;

/**
 * The layout ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$layout {
    public static int design_layout_tab_icon = com.alneto.on_app.R.layout.design_layout_tab_icon;
    public static int design_layout_tab_text = com.alneto.on_app.R.layout.design_layout_tab_text;

    private R$layout() {
    }
}
