package com.instabug.survey.ui.survey.starrating;

/**
 * A star-rating question of a survey.
 */
public class StarRatingQuestionFragment extends StarRatingSurveyFragment {
}
