/*
 * Shows a survey's welcome screen, with a title, a subtitle and a take-survey button, and hands
 * off to the survey's first question when the button is pressed. The survey arrives in the
 * fragment arguments and is read back in onCreate, and showSurvey needs it. onCreate also builds
 * the presenter that onViewCreated later asks to show the footer. Subclasses supply the button
 * color through getThemeColor.
 */
package com.instabug.survey.ui.survey.welcomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.utils.TalkbackFocus;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public abstract class BaseWelcomeFragment extends InstabugBaseFragment implements WelcomePageView, View.OnClickListener {
    private Button takeSurveyButton;
    private TextView subtitleView;
    protected TextView titleView;
    /**
     * Stays null when the arguments have no "survey" entry, and showSurvey then does nothing.
     */
    protected Survey survey;

    /**
     * Each text comes from PlaceHolderUtils for its custom-text key, with the localized built-in
     * string passed as the default. Views the layout lacks are skipped.
     */
    private void applyPlaceHolders() {
        if (titleView != null) {
            titleView.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_TITLE, getLocalizedString(R.string.instabug_survey_welcome_feedback)));
        }

        if (subtitleView != null) {
            subtitleView.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_SUBTITLE, getLocalizedString(R.string.instabug_survey_welcome_feedback_msg)));
        }

        if (takeSurveyButton != null) {
            takeSurveyButton.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_WELCOME_SCREEN_BUTTON, getLocalizedString(R.string.instabug_survey_welcome_button)));
        }
    }

    /**
     * Always builds a WelcomeFragment. The survey is stored under the "survey" key, which onCreate
     * reads back.
     */
    public static BaseWelcomeFragment newInstance(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        BaseWelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showPoweredByFooter() {
        // Skipped when the fragment is detached or has no root view yet, because both footer calls
        // work on rootView.
        if (getActivity() != null && rootView != null) {
            InstabugCore.handlePbiFooter(rootView);
            InstabugCore.handlePbiFooterThemeColor(rootView, R.color.pbi_footer_color_dark, R.color.pbi_footer_color_light);
        }
    }

    public void showSurvey() {
        if (getActivity() == null) return;
        if (survey == null) return;
        if (getActivity().getSupportFragmentManager() == null)return;

        // Removes whatever fragment is in the container, with no enter or exit animation, before
        // the navigator shows the first question there.
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        if (currentFragment != null) {
            FragmentTransaction removeTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            removeTransaction.setCustomAnimations(0, 0);
            removeTransaction.remove(currentFragment);
            removeTransaction.commit();
        }

        com.instabug.survey.ui.SurveyQuestionNavigator.showFirstQuestion(getActivity().getSupportFragmentManager(), survey);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_welcome_dialog;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        takeSurveyButton = (Button) findViewById(R.id.ib_welcome_survey_take_survey);
        titleView = (TextView) findViewById(R.id.ib_welcome_survey_title);
        subtitleView = (TextView) findViewById(R.id.ib_welcome_survey_text);

        // The views are found first. Without a context, the click listener, the button colors and
        // the placeholder texts are all left unset, because requireContext would throw.
        if (getContext() == null) return;

        if (takeSurveyButton != null) {
            takeSurveyButton.setOnClickListener(this);
            takeSurveyButton.setTextColor(ContextCompat.getColor(requireContext(),android.R.color.white));
            DrawableUtils.setColor(takeSurveyButton, getThemeColor());
        }

        applyPlaceHolders();
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        int id = v.getId();
        // Only the take-survey button is handled here. Subclasses handle other ids after calling
        // super.
        if (id == R.id.ib_welcome_survey_take_survey) {
            showSurvey();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.survey = (Survey) getArguments().getSerializable("survey");
        }

        // Built in onCreate so it exists before onViewCreated uses it.
        this.presenter = new WelcomePagePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleView != null) {
            // Moves accessibility focus to the title each time the page resumes.
            TalkbackFocus.requestFocus(titleView);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast relies on the WelcomePagePresenter built in onCreate.
        if (presenter != null) {
            ((WelcomePagePresenter) presenter).showPoweredByFooter();
        }
    }

    /**
     * Color for the take-survey button's background, applied in initViews.
     */
    protected abstract int getThemeColor();
}
