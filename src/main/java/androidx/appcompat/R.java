package androidx.appcompat;

import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.belmefen.sdk.internal.notification.DeviceIdProvider;
import com.belmefen.sdk.internal.notification.SdkManager;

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

    /** The messaging SDK's device helpers. */
    public static final class string {
        private string() {
        }

        /** Whether the user allows notifications for this app. */
        public static boolean a() {
            return NotificationManagerCompat.from(SdkManager.create().getContext()).areNotificationsEnabled();
        }

        /** The device's shared state. */
        public static DeviceIdProvider b() {
            return DeviceIdProvider.Companion.getInstance().get();
        }
    }
}
