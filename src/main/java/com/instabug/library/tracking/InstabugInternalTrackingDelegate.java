/*
 * Registers one shared instance as the application's activity lifecycle callbacks and derives app
 * state from them. Start and stop events move a counter, and its 0→1 and 1→0 steps tell listeners
 * about foreground and background. Resume and pause events track the front activity through a weak
 * reference. The same callbacks are forwarded to the rating-dialog listener when one is set.
 * Nothing is tracked until init runs.
 */
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogEventListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities for the SDK: the one in front, how many are started, and whether
 * the app went to the foreground or the background.
 */
public class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {

    /** Told when the app comes to the foreground (its first activity starts) or leaves it. */
    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    private static final InstabugInternalTrackingDelegate INSTANCE = new InstabugInternalTrackingDelegate();

    /**
     * Copy-on-write, so adding a listener while a foreground or background loop is running neither
     * throws nor changes that loop.
     */
    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak, so the delegate never keeps a destroyed activity alive; it starts out empty rather
     * than null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int startedActivities;
    @Nullable private Application registeredOn;
    @Nullable private volatile RatingDialogEventListener ratingDialogEventListener;

    public static InstabugInternalTrackingDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // A second init with the same application does nothing, so the callbacks are never
        // registered twice.
        if (registeredOn == application) return;
        // Switching applications unregisters from the old one first, so only one application feeds
        // the counter.
        if (registeredOn != null) registeredOn.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
        registeredOn = application;
        startedActivities = 0; // the count is of the registered application's activities
    }

    public void addAppStateListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Hands each started activity to the in-app review dialog detection, and a resumed or paused
     * one as a dialog (by its class's simple name) that opens or closes.
     */
    public void setRatingDialogEventListener(@Nullable RatingDialogEventListener listener) {
        ratingDialogEventListener = listener;
    }

    /** The resumed activity, if any. */
    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The activity the SDK shows its screens over: the current one unless it is finishing. */
    @Nullable
    public Activity getTargetActivity() {
        Activity activity = currentActivity.get();
        // Also null when no activity is resumed or the weak reference has been cleared.
        return activity == null || activity.isFinishing() ? null : activity;
    }

    public int getStartedActivitiesCount() {
        return startedActivities;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Read once into a local, because another thread may set the volatile field to null
        // between the check and the call.
        RatingDialogEventListener ratingListener = ratingDialogEventListener;
        if (ratingListener != null) ratingListener.onActivityStarted(activity);
        // Post-increment compares the old count, so only the first started activity (0 → 1) fires
        // onForeground; a second one (1 → 2) does not.
        if (startedActivities++ == 0) {
            for (AppStateListener listener : listeners) listener.onForeground();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        RatingDialogEventListener ratingListener = ratingDialogEventListener;
        if (ratingListener != null) ratingListener.onDialogOpened(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Cleared only when the paused activity is still the current one, so a late pause of an
        // older activity doesn't wipe a newer resumed one.
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
        RatingDialogEventListener ratingListener = ratingDialogEventListener;
        if (ratingListener != null) ratingListener.onDialogClosed(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The > 0 guard keeps the count from going negative, for example when an activity started
        // before init reset the count; only 1 → 0 fires onBackground.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (AppStateListener listener : listeners) listener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
