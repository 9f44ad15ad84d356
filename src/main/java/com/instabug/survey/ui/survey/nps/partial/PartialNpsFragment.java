/*
 * Shows a survey's first question as an NPS prompt and submits the whole survey as soon as a score
 * is picked, instead of passing the answer to a listener. newInstance stores the survey and its
 * first question in the arguments. onCreate reads the survey again after the parent's onCreate.
 * initViews switches the hosting SurveyActivity to partial mode, shows the container and anchors
 * to the score view.
 */
package com.instabug.survey.ui.survey.nps.partial;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.survey.nps.NpsQuestionFragment;

public class PartialNpsFragment extends NpsQuestionFragment {

    public static PartialNpsFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // The question list must not be empty here, unlike in onScoreSelected, which checks it.
        bundle.putSerializable("question", survey.getQuestions().get(0));

        PartialNpsFragment fragment = new PartialNpsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onScoreSelected(int score) {
        if (survey == null || survey.getQuestions() == null || survey.getQuestions().size() <= 0) {
            return;
        }

        com.instabug.survey.models.Question npsQuestion = survey.getQuestions().get(0);
        npsQuestion.setAnswer(String.valueOf(score));

        submitSurvey(survey, false);

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (getActivity() == null) return;
        ((SurveyActivity) getActivity()).setPartialMode(true);
        if (containerView != null) {
            containerView.setVisibility(View.VISIBLE);
        }
        if (npsView != null) {
            setAnchorViewId(npsView.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
