package com.instabug.survey.common.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A survey's reshow rule: its mode ({@link #c()}: 1 reshows until the survey is settled, 0 after
 * {@link #b()} days) and the days to wait.
 */
public class d implements Serializable {

    private final int mode;
    private final int days;

    d(int mode, int days) {
        this.mode = mode;
        this.days = days;
    }

    static d fromJson(JSONObject json) {
        return new d(json.optInt("mode", 0), json.optInt("days", 0));
    }

    public int c() {
        return mode;
    }

    public int b() {
        return days;
    }
}
