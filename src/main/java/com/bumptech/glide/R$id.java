package com.bumptech.glide;

import android.util.Log;

/**
 * The consent SDK's own logger under this name. It also carries the id that Glide's ViewTarget
 * reads, since the glide AAR ships no R class.
 */
public final class R$id {
    public static int glide_custom_view_target_tag = com.alneto.on_app.R.id.glide_custom_view_target_tag;

    private R$id() {
    }

    public static void a(String message, Exception e, String tag, int level) {
        Log.println(level, tag, message + e);
    }
}
