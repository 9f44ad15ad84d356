package com.instabug.survey.common.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Whom and when a survey targets; {@link #d()} is its reshow rule.
 */
public class Target implements Serializable {

    private final d reshowRule;

    private Target(d reshowRule) {
        this.reshowRule = reshowRule;
    }

    public static Target fromJson(JSONObject json) {
        JSONObject reshow = json.optJSONObject("reshow");
        return new Target(d.fromJson(reshow == null ? new JSONObject() : reshow));
    }

    public d d() {
        return reshowRule;
    }
}
