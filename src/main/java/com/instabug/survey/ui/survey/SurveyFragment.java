/*
 * Base of the survey question screens: subclasses supply the layout, question, survey and answer,
 * and this class wires the shared views and the exits. Closing goes to the activity as
 * SurveyHost.closeSurvey(true) and submitting goes to SurveyActivity.submitSurvey; either call is
 * dropped when the activity is not of that type. Answers go to listener, which is set by
 * setListener or taken from the activity in onAttach and dropped again in onDetach.
 */
package com.instabug.survey.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.SurveyHost;

/**
 * A screen of a survey: one question, with the close button and the dismiss area around it.
 */
public abstract class SurveyFragment extends InstabugBaseFragment implements View.OnTouchListener {

    @Nullable
    protected Question question;
    @Nullable
    protected Survey survey;
    @Nullable
    protected SurveyListener listener;
    @Nullable
    protected TextView questionView;
    @Nullable
    protected View containerView;
    @Nullable
    protected ImageView closeButton;
    @Nullable
    protected View dismissView;
    /**
     * Stays View.NO_ID until setAnchorViewId runs, and keeps the id even when no view with it is
     * found.
     */
    private int anchorViewId = View.NO_ID;

    public void setListener(@Nullable SurveyListener listener) {
        this.listener = listener;
    }

    @Nullable
    public abstract String getAnswer();

    /**
     * A question screen added without a listener reports to its host, when the host listens.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener set through setListener before attachment is kept; the activity is used only
        // when none was set.
        if (listener == null && context instanceof SurveyListener) {
            listener = (SurveyListener) context;
        }
    }

    /**
     * A retained screen leaves the host it reported to, and reports to the next one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Only a listener that is the activity itself is cleared, so one set through setListener
        // stays across detach.
        if (listener == getActivity()) listener = null;
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        // Any of these may be absent from a subclass's layout and is then null, which is why every
        // later use checks for null.
        questionView = view.findViewById(R.id.instabug_text_view_question);
        containerView = view.findViewById(R.id.instabug_survey_question_container);
        closeButton = view.findViewById(R.id.survey_partial_close_btn);
        dismissView = view.findViewById(R.id.instabug_survey_dismiss_view);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> close());
        }
        if (dismissView != null) {
            dismissView.setOnClickListener(v -> {
                // A survey that is not dismissible ignores taps here; with no survey set, the tap
                // still closes.
                if (survey == null || survey.isDismissible()) close();
            });
        }
    }

    /**
     * Shows the question's title; the screens for each type may format it again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (questionView != null && question != null) questionView.setText(question.getTitle());
    }

    /**
     * A tap on the dismiss area closes the survey.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any ACTION_UP ends in a close, and returning true consumes every event of the gesture.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            close();
        }
        return true;
    }

    private void close() {
        if (getActivity() instanceof SurveyHost) {
            ((SurveyHost) getActivity()).closeSurvey(true);
        }
    }

    protected void submitSurvey(Survey survey, boolean showThankYou) {
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).submitSurvey(survey, showThankYou);
        }
    }

    /**
     * The view the survey's screen keeps in sight: it takes the focus.
     */
    protected void setAnchorViewId(int id) {
        // The id is stored before the lookup; when the lookup finds no view, focus stays where it
        // was.
        anchorViewId = id;
        View anchor = findViewById(anchorViewId);
        if (anchor != null) {
            anchor.setFocusable(true);
            anchor.requestFocus();
        }
    }
}
