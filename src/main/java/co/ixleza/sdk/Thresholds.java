/*
 * Holds three fixed limits set in the constructor and read through getters; no constructor takes
 * other values.
 */
package co.ixleza.sdk;

/**
 * Thresholds
 */
public class Thresholds {

    private final long maxEventCount;

    private final long maxBatchSize;

    private final double retryBackoffFactor;

    /**
     * Every instance gets the same three values, so any two instances report identical limits.
     */
    public Thresholds() {
        this.maxEventCount = 100000L;
        this.maxBatchSize = 200000L;
        this.retryBackoffFactor = 1.5;
    }


    public final double getRetryBackoffFactor() {
        return this.retryBackoffFactor;
    }

    public final long getMaxBatchSize() {
        return this.maxBatchSize;
    }

    public final long getMaxEventCount() {
        return this.maxEventCount;
    }

}
