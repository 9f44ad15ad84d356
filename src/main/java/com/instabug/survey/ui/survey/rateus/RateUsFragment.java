/*
 * Adds accessibility and dismissal rules to the rate-us screen. With TalkBack on, a visible close
 * button closes the survey through the hosting SurveyActivity; otherwise the button is hidden and
 * has no listener. For a survey that is not dismissible, the dismiss view gets this fragment as
 * its touch listener. onTouch then hands the touch to the parent only when app store rating is
 * allowed both in settings and on the survey, and consumes it in every other case.
 */
package com.instabug.survey.ui.survey.rateus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.instabug.library.util.AccessibilityUtils;
import com.instabug.survey.settings.SurveySettings;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.SurveyHost;

public class RateUsFragment extends RateUsSurveyFragment{

    private void configureCloseButton(ImageView closeButton) {
        if (AccessibilityUtils.isTalkbackEnabled()) {
            closeButton.setOnClickListener(this::onCloseClicked);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setOnClickListener(null);
            closeButton.setVisibility(View.GONE);
        }
    }

    private void onCloseClicked(View view) {
        SurveyHost mActivity = (SurveyActivity) getActivity();
        if (mActivity != null) {
            mActivity.closeSurvey(true);
        }
    }
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // A missing close button also skips the dismiss-view setup below.
        if (closeButton == null) return;
        configureCloseButton(closeButton);

        if (dismissView != null && survey != null) {
            if (!survey.isDismissible()) {
                dismissView.setOnTouchListener(this);
                dismissView.setOnClickListener(null);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (survey == null) {
            return true;
        } else if (SurveySettings.isAppStoreRatingAllowed() && survey.isAppStoreRatingEnabled()) {
            return super.onTouch(view, motionEvent);
        } else {
            return true;
        }
    }

}
