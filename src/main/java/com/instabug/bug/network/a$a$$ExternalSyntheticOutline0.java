/*
 * Appends error's message to the caller's builder, changing it, and logs the result as an error
 * under tag with throwable; a null message adds the word null.
 */
package com.instabug.bug.network;

import com.instabug.library.util.InstabugSDKLogger;

/** A shared log step: the error's message ends the message, which is logged as an error with the error. */
public final class a$a$$ExternalSyntheticOutline0 {

    private a$a$$ExternalSyntheticOutline0() {
    }

    public static void m(Throwable error, StringBuilder message, String tag, Throwable throwable) {
        message.append(error.getMessage());
        InstabugSDKLogger.e(tag, message.toString(), throwable);
    }
}
