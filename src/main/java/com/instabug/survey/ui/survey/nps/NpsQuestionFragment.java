package com.instabug.survey.ui.survey.nps;

/**
 * An NPS question of a survey.
 */
public class NpsQuestionFragment extends NpsSurveyFragment {
}
