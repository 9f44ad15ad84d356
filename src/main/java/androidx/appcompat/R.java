package androidx.appcompat;

import androidx.core.app.NotificationManagerCompat;

import com.belmefen.sdk.internal.notification.DeviceIdProvider;
import com.belmefen.sdk.internal.notification.SdkManager;

/**
 * The project's own helpers under this name (the appcompat AAR ships no R class).
 */
public final class R {
    private R() {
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
