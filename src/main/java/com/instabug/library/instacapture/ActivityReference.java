/*
 * WeakReference subclass whose getActivity returns null once the activity has been collected, so
 * every caller must check the result before capturing.
 */
package com.instabug.library.instacapture;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/** A weak hold on the activity to capture, so that a queued request doesn't keep it alive. */
public class ActivityReference extends WeakReference<Activity> {

    public ActivityReference(Activity activity) {
        super(activity);
    }

    @Nullable
    public Activity getActivity() {
        return get();
    }
}
