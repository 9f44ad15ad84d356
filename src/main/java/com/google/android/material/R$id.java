/*
 * Holds a single id field, mtrl_anchor_parent, set to 0, so no app view id stands behind it.
 */
package com.google.android.material;

/**
 * The id ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$id {
    public static int mtrl_anchor_parent = 0;

    private R$id() {
    }
}
