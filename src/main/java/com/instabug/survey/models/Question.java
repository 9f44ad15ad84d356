/*
 * Holds a survey question's type, title and changeable answer, read from JSON; it is Serializable
 * so it can travel inside a Survey.
 */
package com.instabug.survey.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One question of a survey and the user's answer to it.
 */
public class Question implements Serializable {

    /**
     * Type codes as fromJson reads them; a missing type reads as 0, which is TYPE_NPS.
     */
    public static final int TYPE_NPS = 0;
    public static final int TYPE_STAR_RATING = 1;
    public static final int TYPE_APP_RATING = 2;

    private final int type;
    @Nullable
    private final String title;
    @Nullable
    private String answer;

    Question(int type, @Nullable String title, @Nullable String answer) {
        this.type = type;
        this.title = title;
        this.answer = answer;
    }

    /**
     * Reads a question as the survey's JSON gives it: {@code type}, {@code title} and, once
     * answered, {@code answer}.
     */
    public static Question fromJson(JSONObject json) {
        // isNull is true for a missing key as well as for JSON null, so both give a null title or
        // answer rather than the text "null".
        return new Question(json.optInt("type"),
                json.isNull("title") ? null : json.optString("title"),
                json.isNull("answer") ? null : json.optString("answer"));
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(@Nullable String answer) {
        this.answer = answer;
    }
}
