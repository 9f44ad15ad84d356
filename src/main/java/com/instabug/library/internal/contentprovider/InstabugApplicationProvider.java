/*
 * Static holder for the Application; volatile, so a value set by init on one thread is seen on
 * others. getApplication returns null until init runs.
 */
package com.instabug.library.internal.contentprovider;

import android.app.Application;

import androidx.annotation.Nullable;

/** Holds the app's Application from the earliest point the SDK sees it, before the SDK is built. */
public final class InstabugApplicationProvider {

    @Nullable private static volatile Application application;

    private InstabugApplicationProvider() {
    }

    public static void init(Application app) {
        application = app;
    }

    @Nullable
    public static Application getApplication() {
        return application;
    }
}
