/*
 * Receives the question object each time an NPS or star-rating screen records its answer.
 */
package com.instabug.survey.ui.survey;

import com.instabug.survey.models.Question;

/**
 * Told of each answer a survey's question screens record.
 */
public interface SurveyListener {
    void onNpsAnswered(Question question);

    void onStarRatingAnswered(Question question);
}
