/*
 * A survey as read from its JSON: its questions in order, its targeting, its display flags and the
 * user's state (shown, answered, dismissed, cancelled). Being Serializable lets SurveyActivity put
 * it in intents and saved state, which needs Question, Target and ReshowRule to be Serializable
 * too. The mark methods move the user state forward, and getQuestions hands out the live list that
 * answers are written into.
 */
package com.instabug.survey.models;

import androidx.annotation.Nullable;

import com.instabug.survey.common.models.Target;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey: its questions, how it shows, and what the user did with it.
 */
public class Survey implements Serializable, com.instabug.survey.common.models.SurveyEntry {

    /**
     * The list is final and handed out as is, so replacing its items changes this survey.
     */
    private final ArrayList<Question> questions = new ArrayList<>();
    private Target target;
    private boolean dismissible;
    private boolean appStoreRatingEnabled;
    private boolean welcomeScreen;
    @Nullable
    private String thankYouTitle;
    @Nullable
    private String thankYouMessage;
    private boolean reshowAfterDismiss;
    private boolean paused;
    private boolean answered;
    private boolean cancelled;
    /**
     * True when the latest thing the user did was dismiss the survey; answering clears it.
     */
    private boolean lastEventDismiss;
    /** Seconds since the epoch. */
    private long shownAt;

    /**
     * Private, so surveys are only made through fromJson.
     */
    private Survey() {
    }

    /**
     * Reads a survey from its JSON: {@code questions}, {@code target} (with its {@code reshow}
     * rule), the display flags and the user's state.
     */
    public static Survey fromJson(JSONObject json) {
        Survey survey = new Survey();
        JSONArray questions = json.optJSONArray("questions");
        // A missing questions array leaves the list empty.
        for (int i = 0; questions != null && i < questions.length(); i++) {
            survey.questions.add(Question.fromJson(questions.optJSONObject(i)));
        }
        JSONObject target = json.optJSONObject("target");
        // A missing target reads as an empty one, so getTarget is never null for a parsed survey.
        survey.target = Target.fromJson(target == null ? new JSONObject() : target);
        // Dismissible unless the JSON says otherwise; every other flag defaults to false.
        survey.dismissible = json.optBoolean("dismissible", true);
        survey.appStoreRatingEnabled = json.optBoolean("app_store_rating", false);
        survey.welcomeScreen = json.optBoolean("welcome_screen", false);
        // isNull covers both a missing key and JSON null, so neither becomes the text "null".
        survey.thankYouTitle = json.isNull("thanks_title") ? null : json.optString("thanks_title");
        survey.thankYouMessage = json.isNull("thanks_message") ? null : json.optString("thanks_message");
        survey.reshowAfterDismiss = json.optBoolean("reshow_after_dismiss", false);
        survey.paused = json.optBoolean("paused", false);
        survey.answered = json.optBoolean("answered", false);
        survey.cancelled = json.optBoolean("cancelled", false);
        survey.lastEventDismiss = json.optBoolean("dismissed", false);
        survey.shownAt = json.optLong("shown_at", 0);
        return survey;
    }

    @Override
    public Survey getSurvey() {
        return this;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public Target getTarget() {
        return target;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isAppStoreRatingEnabled() {
        return appStoreRatingEnabled;
    }

    public boolean hasWelcomeScreen() {
        return welcomeScreen;
    }

    @Nullable
    public String getThankYouTitle() {
        return thankYouTitle;
    }

    @Nullable
    public String getThankYouMessage() {
        return thankYouMessage;
    }

    public boolean shouldReshowAfterDismiss() {
        return reshowAfterDismiss;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isLastEventDismiss() {
        return lastEventDismiss;
    }

    public long getShownAt() {
        return shownAt;
    }

    /**
     * Records that the survey was just shown (once: the first showing counts).
     */
    public void markShown(long nowMillis) {
        // Stored in seconds, so 5999 ms gives 5. A non-zero value, from the JSON or from an
        // earlier showing, is kept.
        if (shownAt == 0) shownAt = nowMillis / 1000;
    }

    public void markAnswered() {
        answered = true;
        // Clears the dismissal so that the latest event reads as answered; answered itself is
        // never reset.
        lastEventDismiss = false;
    }

    public void markDismissed() {
        lastEventDismiss = true;
    }
}
