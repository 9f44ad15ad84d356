/*
 * Picks the screen for one question of a survey and swaps it into R.id.instabug_fragment_container
 * through the given FragmentManager. showFirstQuestion is the public entry and always starts at
 * index 0. showQuestion chooses the fragment by the question's type and by how many questions the
 * survey has, adds the whole survey to the fragment's arguments, then commits at once.
 */
package com.instabug.survey.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.nps.NpsSurveyFragment;
import com.instabug.survey.ui.survey.nps.partial.PartialNpsFragment;
import com.instabug.survey.ui.survey.rateus.RateUsSurveyFragment;
import com.instabug.survey.ui.survey.starrating.StarRatingSurveyFragment;

/**
 * Puts a survey's question screens in the survey container.
 */
public class SurveyQuestionNavigator {

    /**
     * Shows the survey's first question.
     */
    public static void showFirstQuestion(FragmentManager fm, Survey survey) {
        showQuestion(fm, survey, 0);
    }

    /**
     * Shows the question at {@code index}, in the screen for its type; a survey of one NPS
     * question shows it in partial mode, where the score submits the survey.
     */
    static void showQuestion(FragmentManager fm, Survey survey, int index) {
        Question question = survey.getQuestions().get(index);
        Fragment fragment;
        switch (question.getType()) {
            case Question.TYPE_NPS:
                // Example: a survey whose only question is NPS gets PartialNpsFragment, while a
                // three-question survey that starts with NPS gets NpsSurveyFragment.
                fragment = survey.getQuestions().size() == 1
                        ? PartialNpsFragment.newInstance(survey)
                        : NpsSurveyFragment.newInstance(true, question, null);
                break;
            case Question.TYPE_STAR_RATING:
                fragment = StarRatingSurveyFragment.newInstance(true, question, null);
                break;
            default:
                fragment = RateUsSurveyFragment.newInstance(survey, null);
                break;
        }
        // This runs after the factory call, so it replaces any "survey" entry the factory stored;
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle.
        fragment.requireArguments().putSerializable("survey", survey);
        // commitNow applies the replace before returning and adds no back stack entry, so Back
        // does not return to the replaced question.
        fm.beginTransaction()
                .replace(R.id.instabug_fragment_container, fragment)
                .commitNow();
    }
}
