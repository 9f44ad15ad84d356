/*
 * Holds a status code and a body that NetworkManager sets to the response text, the downloaded
 * File, or null when no stream came back, so callers check the body's type before use.
 */
package com.instabug.library.networkv2;

import androidx.annotation.Nullable;

/** A backend response: its status code and its body (the text, or the downloaded file). */
public class RequestResponse {

    private final int responseCode;
    @Nullable private final Object responseBody;

    public RequestResponse(int responseCode, @Nullable Object responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Nullable
    public Object getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        // A File body prints as its path.
        return "Response code: " + responseCode + ", body: " + responseBody;
    }
}
