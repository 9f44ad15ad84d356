/*
 * Writes through Log.println, so level must be one of the Log priority constants, such as
 * Log.DEBUG.
 */
package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

/**
 * The SDK's logger: writes the message at the given android.util.Log level under the tag.
 */
public final class OTLogger {
    private OTLogger() {
    }

    public static void log(String tag, int level, String message) {
        Log.println(level, tag, message);
    }
}
