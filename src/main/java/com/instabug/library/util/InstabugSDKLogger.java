/*
 * A static front over Android's Log: each level passes tag and message straight through, so every
 * SDK log line goes through one place.
 */
package com.instabug.library.util;

import android.util.Log;

import androidx.annotation.Nullable;

/** The SDK's logger, over Android's log. */
public final class InstabugSDKLogger {

    private InstabugSDKLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The throwable's stack trace is appended to the entry; a null throwable logs the message
     * alone.
     */
    public static void e(String tag, String message, @Nullable Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
