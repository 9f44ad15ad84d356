/*
 * Reads a single boolean flag from a private shared-preferences file. The flag is false when the
 * file or key does not exist yet.
 */
package androidx.appcompat;

import android.content.Context;

/**
 * The consent SDK's own helper (not appcompat's R): whether profiles are on, so that the active
 * profile's keys are read through its own preference file.
 */
public final class R$id {
    private R$id() {
    }

    public static boolean a(Context context) {
        return context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).getBoolean("OT_MULTI_PROFILE_ENABLED", false);
    }
}
