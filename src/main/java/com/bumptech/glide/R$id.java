/*
 * The field is not final, so it is no compile-time constant and holds whatever id the app's R
 * assigns when this class initialises.
 */
package com.bumptech.glide;

/**
 * The id that Glide's ViewTarget reads, since the glide AAR ships no R class.
 */
public final class R$id {
    public static int glide_custom_view_target_tag = com.alneto.on_app.R.id.glide_custom_view_target_tag;

    private R$id() {
    }
}
