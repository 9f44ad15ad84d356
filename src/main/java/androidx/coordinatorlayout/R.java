package androidx.coordinatorlayout;

import androidx.lifecycle.LiveData;

/**
 * The project's own helper under this name (coordinatorlayout is not on the class path).
 */
public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        /** The current value of the live data. */
        public static Object a(LiveData<?> liveData) {
            return liveData.getValue();
        }
    }
}
