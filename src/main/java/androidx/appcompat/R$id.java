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
        return R.color.a(context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE), false);
    }
}
