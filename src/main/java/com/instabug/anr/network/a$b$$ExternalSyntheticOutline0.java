/*
 * Appends the throwable's message to the builder and logs the result as an error under the tag; a
 * null message appends "null".
 */
package com.instabug.anr.network;

import com.instabug.library.util.InstabugSDKLogger;

/** A shared log step: the error's message ends the message, which is logged as an error. */
public final class a$b$$ExternalSyntheticOutline0 {

    private a$b$$ExternalSyntheticOutline0() {
    }

    public static void m(Throwable error, StringBuilder message, String tag) {
        message.append(error.getMessage());
        InstabugSDKLogger.e(tag, message.toString());
    }
}
