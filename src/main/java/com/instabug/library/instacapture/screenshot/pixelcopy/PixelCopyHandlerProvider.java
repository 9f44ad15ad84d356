/*
 * Creates the handler on the first call and keeps it, and its thread, for the life of the process.
 * The method is synchronized, so concurrent first calls start only one thread.
 */
package com.instabug.library.instacapture.screenshot.pixelcopy;

import android.os.Handler;
import android.os.HandlerThread;

/** The handler, on a thread of its own, that PixelCopy reports its results on. */
class PixelCopyHandlerProvider {

    private static Handler handler;

    static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("IBG-PixelCopy");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
