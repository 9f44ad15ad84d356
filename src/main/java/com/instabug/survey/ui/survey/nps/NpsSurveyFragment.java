/*
 * Shows a net promoter score question and records the picked score as its answer. newInstance puts
 * the question and a container-height flag into the arguments bundle. onCreate reads the question
 * and survey back from that bundle. initViews finds the score view and registers this fragment as
 * its selection listener, and onViewCreated then shows the title and any saved score. A selected
 * score is stored on the question as a decimal string and passed to the listener, so getAnswer
 * returns that same string.
 */
package com.instabug.survey.ui.survey.nps;

import android.os.Bundle;
import android.view.View;

import com.instabug.library.util.AccessibilityUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.custom.NpsAbstractView;
import com.instabug.survey.ui.custom.NpsView;
import com.instabug.survey.ui.survey.SurveyFragment;
import com.instabug.survey.ui.survey.SurveyListener;

public abstract class NpsSurveyFragment extends SurveyFragment implements NpsAbstractView.OnSelectionListener {

    protected NpsView npsView;

    /**
     * No survey is put into the bundle, so onCreate reads a null survey for fragments built here.
     * The listener is set on the instance rather than through the arguments.
     */
    public static NpsQuestionFragment newInstance(boolean shouldChangeContainerHeight, Question question, SurveyListener listener){
        NpsQuestionFragment npsFragment = new NpsQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        bundle.putSerializable("question", question);
        npsFragment.setArguments(bundle);
        npsFragment.setListener(listener);
        return npsFragment;
    }

    /**
     * Formats the question text before it is shown; returns it unchanged by default.
     * @param questionText the question text
     * @return String the formatted question text
     */
    protected String formatText(String questionText) {
        return questionText;
    }

    @Override
    public void onScoreSelected(int score) {
        // Without a question there is nothing to store, so the listener is not told about the
        // score either.
        if (question == null) {
            return;
        }
        // Example: a score of 9 is stored as "9", and bindQuestion later turns it back into 9 with
        // Integer.parseInt to restore the selection.
        question.setAnswer(String.valueOf(score));

        if (listener != null) {
            listener.onNpsAnswered(question);
        }
    }

    @Override
    public String getAnswer() {
        return question == null ? null : question.getAnswer();
    }


    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_nps_survey;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        npsView = view.findViewById(R.id.instabug_survey_nps_layout);

        // The description is only extended when the question view already has one. The two
        // resource strings are appended after a space, separated by a period and a space.
        if (AccessibilityUtils.isTalkbackEnabled() && questionView != null
                && questionView.getContentDescription() != null) {
            String contentDescription = questionView.getContentDescription() + " " +
                    getString(R.string.ibg_surveys_nps_less_likely_content_description) + ". " +
                    getString(R.string.ibg_surveys_nps_very_likely_content_description);

            if (questionView != null) {
                questionView.setContentDescription(contentDescription);
            }
        }

        if (npsView != null) {
            npsView.setOnSelectionListener(this);
        }
    }


    // ----------------------- LIFECYCLE METHODS ----------------------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its question and survey fields across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null ) {
            question = (Question) getArguments().getSerializable("question");
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindQuestion(question);
    }


    // ----------------------- BINDING METHODS ----------------------- //

    void bindQuestion(Question question) {
        if (question == null) {
            return;
        }

        if (questionView != null) {
            if (question.getTitle() != null) {
                questionView.setText(formatText(question.getTitle()));
            }
        }

        // An empty or missing answer leaves the score view untouched; otherwise the answer must be
        // an integer string such as "7", as onScoreSelected writes it.
        if (npsView != null && question.getAnswer() != null && question.getAnswer().length() > 0) {
            npsView.setScore(Integer.parseInt(question.getAnswer()));
        }
    }

}
