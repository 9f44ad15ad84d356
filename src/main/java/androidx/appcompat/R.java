package androidx.appcompat;

import android.content.SharedPreferences;

/**
 * The project's own helpers under this name (appcompat is not on the class path).
 */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        /** Whether profiles are on in the given default-user preferences. */
        public static boolean a(SharedPreferences preferences, boolean defValue) {
            return preferences.getBoolean("OT_MULTI_PROFILE_ENABLED", defValue);
        }
    }
}
