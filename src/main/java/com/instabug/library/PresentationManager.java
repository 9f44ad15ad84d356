/*
 * A singleton that queues screen-showing runnables onto the main thread's looper.
 */
package com.instabug.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the SDK's screens one at a time, on the main thread, in the order asked.
 */
public class PresentationManager {

    private static final PresentationManager INSTANCE = new PresentationManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PresentationManager getInstance() {
        return INSTANCE;
    }

    public void show(Runnable presentation) {
        // Posting always defers, even from the main thread, so the runnable runs after the current
        // message finishes.
        mainHandler.post(presentation);
    }
}
