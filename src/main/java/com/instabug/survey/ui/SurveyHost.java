package com.instabug.survey.ui;

/**
 * The screen that shows a survey.
 */
public interface SurveyHost {
    /**
     * Ends the survey screen; {@code dismissed} records that the user left it unanswered.
     */
    void closeSurvey(boolean dismissed);
}
