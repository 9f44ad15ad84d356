/*
 * The only plurals id is 0, so no app plurals resource stands behind the badge description.
 */
package com.google.android.material;

/**
 * The plurals ids that Material's TabLayout reads (the AAR ships no R). Those its tabs use are the app's own
 * resources; the rest are 0, which leaves Material's default in place.
 */
public final class R$plurals {
    public static int mtrl_badge_content_description = 0;

    private R$plurals() {
    }
}
