/*
 * Holds a survey's reshow rule, read from JSON with both fields defaulting to 0; it is
 * Serializable because it travels inside a Survey.
 */
package com.instabug.survey.common.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A survey's reshow rule: its mode ({@link #getMode()}: 1 reshows until the survey is settled, 0 after
 * {@link #getDays()} days) and the days to wait.
 */
public class ReshowRule implements Serializable {

    private final int mode;
    private final int days;

    ReshowRule(int mode, int days) {
        this.mode = mode;
        this.days = days;
    }

    static ReshowRule fromJson(JSONObject json) {
        // A missing key, or an empty object, gives mode 0 and 0 days.
        return new ReshowRule(json.optInt("mode", 0), json.optInt("days", 0));
    }

    public int getMode() {
        return mode;
    }

    public int getDays() {
        return days;
    }
}
