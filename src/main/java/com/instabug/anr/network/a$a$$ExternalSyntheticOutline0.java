/*
 * Completes a verbose log line by appending the response code to the builder and logging it under
 * the tag. It then returns a new builder already holding the next message's opening text.
 */
package com.instabug.anr.network;

import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.util.InstabugSDKLogger;

/** A shared log step: the response's code ends the message, which is logged; the next message starts. */
public final class a$a$$ExternalSyntheticOutline0 {

    private a$a$$ExternalSyntheticOutline0() {
    }

    public static StringBuilder m(RequestResponse response, StringBuilder message, String tag, String next) {
        message.append(response.getResponseCode());
        InstabugSDKLogger.v(tag, message.toString());
        return new StringBuilder(next);
    }
}
