package androidx.startup;

import android.content.SharedPreferences;

/**
 * The consent SDK's own store helper under this name. It also carries the one field that
 * androidx.startup's AppInitializer reads, since the startup AAR ships no R class.
 */
public final class R$string {
    public static int androidx_startup = com.alneto.on_app.R.string.androidx_startup;

    private R$string() {
    }

    public static void a(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
