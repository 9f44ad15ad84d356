/*
 * A mutable holder filled through setters and read by UiTraceCacheHandler, which writes start,
 * duration and metrics into one row. The fields start at 0, 0 and null, so an unset metrics map is
 * stored as a null column.
 */
package com.instabug.apm.cache.model;

import java.util.Map;

/** A screen-loading measure of a UI trace: its start and duration (microseconds) and its stage metrics. */
public class ScreenLoadingCacheEntry {
    private long startTime;
    private long duration;
    private Map<String, Long> metrics;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Map<String, Long> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, Long> metrics) {
        this.metrics = metrics;
    }
}
