/*
 * Adds a close button and swipe-gesture handling to the base welcome screen, and colors the
 * take-survey button with the SDK's primary color. Closing asks the hosting SurveyActivity to
 * dismiss the survey, so this fragment must be shown inside that activity.
 */
package com.instabug.survey.ui.survey.welcomepage;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.ui.SurveyActivity;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class WelcomeFragment extends BaseWelcomeFragment implements View.OnTouchListener, com.instabug.survey.ui.gestures.SwipeGestureDetector.Listener {

    @Override
    protected int getThemeColor() {
        return InstabugCore.getPrimaryColor();
    }

    public void onCloseClicked() {
        close();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Calls super first so the base views and the take-survey button are bound before the
        // extra listeners are set.
        super.initViews(rootView, savedInstanceState);
        View closeButton = (ImageView) findViewById(R.id.survey_partial_close_btn);
        LinearLayout surveyContainer = (LinearLayout) findViewById(R.id.instabug_dialog_survey_container);

        if (surveyContainer != null)
            surveyContainer.setOnTouchListener(this);

        if (closeButton != null)
            closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        // The base class handles the take-survey id. This override adds the close button.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.survey_partial_close_btn) {
            onCloseClicked();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true to consume every touch on the container, so the later events of a gesture
        // also reach the swipe detector.
        com.instabug.survey.ui.gestures.SwipeGestureDetector.handleTouch(v, event, true, true, this);
        return true;
    }

    @Override
    public void onSwipeUp() {
        //no-ops
    }

    @Override
    public void close() {
        // Does nothing without an activity or a survey. The cast throws if the host is not a
        // SurveyActivity.
        if (getActivity() != null && survey != null)
            ((SurveyActivity) getActivity()).dismissSurvey(survey);
    }
}
