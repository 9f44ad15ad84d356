/*
 * Extends Android's activity lifecycle callbacks with registering foreground and background
 * callbacks and asking whether the app is in the foreground.
 */
package co.ixleza.sdk;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * ActivityTracker
 */
public interface ActivityTracker extends Application.ActivityLifecycleCallbacks {
    void registerCallbacks(Function0<Unit> onForeground, Function0<Unit> onBackground);
    boolean isInForeground();
}
