/*
 * A survey's targeting, read from JSON, which holds only the reshow rule.
 */
package com.instabug.survey.common.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Whom and when a survey targets; {@link #getReshowRule()} is its reshow rule.
 */
public class Target implements Serializable {

    private final ReshowRule reshowRule;

    private Target(ReshowRule reshowRule) {
        this.reshowRule = reshowRule;
    }

    public static Target fromJson(JSONObject json) {
        JSONObject reshow = json.optJSONObject("reshow");
        // A missing reshow object reads as an empty one, so the rule is never null and defaults to
        // mode 0 and 0 days.
        return new Target(ReshowRule.fromJson(reshow == null ? new JSONObject() : reshow));
    }

    public ReshowRule getReshowRule() {
        return reshowRule;
    }
}
