/*
 * Keeps the status code of a non-2xx answer beside the message; thrown I/O errors reach onFailed
 * unwrapped instead.
 */
package com.instabug.library.networkv2;

/** A request the backend answered with an error status. */
public class RequestException extends Exception {

    private final int responseCode;

    public RequestException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
