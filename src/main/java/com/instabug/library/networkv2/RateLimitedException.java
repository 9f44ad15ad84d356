/*
 * NetworkManager builds it for a 429 only when the caller is rate-limit aware; as a
 * RequestException, its response code is always 429.
 */
package com.instabug.library.networkv2;

/** The backend refused a request for a while (status 429); period is that while, in seconds. */
public class RateLimitedException extends RequestException {

    private final int period;

    public RateLimitedException(int period) {
        super(429, "Rate limited for " + period + " seconds");
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }
}
