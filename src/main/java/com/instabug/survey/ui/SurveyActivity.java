/*
 * Hosts a survey's screens in a single fragment container that it builds in code. On first
 * creation it marks the survey shown and shows the welcome page or the first question; after
 * recreation the fragment manager restores the fragments, and the survey and position come from
 * saved state. Answer callbacks store each answer and move on. submitSurvey and closeSurvey set a
 * result intent carrying the survey: OK when it was answered, cancelled when it was dismissed.
 */
package com.instabug.survey.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.instabug.library.util.TimeUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.SurveyListener;
import com.instabug.survey.ui.survey.rateus.RateUsSurveyFragment;
import com.instabug.survey.ui.survey.welcomepage.BaseWelcomeFragment;

/**
 * Shows a survey given in its intent: the welcome page when the survey has one, then each
 * question in turn. It finishes with the survey, answered or dismissed, as its result.
 */
public class SurveyActivity extends FragmentActivity implements SurveyHost, SurveyListener {

    public static final String EXTRA_SURVEY = "survey";
    private static final String STATE_POSITION = "position";

    private Survey survey;
    /** The place in the survey of the question on screen. */
    private int position;
    private boolean partialMode;

    /**
     * Callers start the activity with this intent; onCreate reads the survey back from
     * EXTRA_SURVEY.
     */
    public static Intent createIntent(Context context, Survey survey) {
        return new Intent(context, SurveyActivity.class).putExtra(EXTRA_SURVEY, survey);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager find this container again after recreation.
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        // Saved state takes priority over the intent, so answers recorded before a recreation
        // aren't lost.
        survey = (Survey) (savedInstanceState != null ? savedInstanceState : getIntent().getExtras())
                .getSerializable(EXTRA_SURVEY);
        if (savedInstanceState != null) position = savedInstanceState.getInt(STATE_POSITION);
        // Runs only on first creation: after recreation the restored fragment is already attached,
        // and adding another would stack a second one on top.
        if (savedInstanceState == null) {
            survey.markShown(TimeUtils.currentTimeMillis());
            if (survey.hasWelcomeScreen()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.instabug_fragment_container, BaseWelcomeFragment.newInstance(survey))
                        .commitNow();
            } else {
                SurveyQuestionNavigator.showFirstQuestion(getSupportFragmentManager(), survey);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_SURVEY, survey);
        outState.putInt(STATE_POSITION, position);
    }

    public void setPartialMode(boolean partialMode) {
        this.partialMode = partialMode;
    }

    @Override
    public void onNpsAnswered(Question question) {
        next(question);
    }

    @Override
    public void onStarRatingAnswered(Question question) {
        // A star rating without an answer leaves the question on screen.
        if (question.getAnswer() != null) next(question);
    }

    /**
     * After an answer, kept in the question's place, the next question, or after the last the
     * survey is submitted.
     */
    private void next(Question answered) {
        // Writes into the survey's live list at the current place.
        survey.getQuestions().set(position, answered);
        // With 3 questions, an answer at position 1 shows position 2, and an answer at position 2
        // submits the survey.
        if (position + 1 < survey.getQuestions().size()) {
            SurveyQuestionNavigator.showQuestion(getSupportFragmentManager(), survey, ++position);
        } else {
            submitSurvey(survey, true);
        }
    }

    /**
     * Records the survey as answered; with {@code showThankYou} the thank-you screen stays until
     * the user closes it, else the survey screen ends now.
     */
    public void submitSurvey(Survey submitted, boolean showThankYou) {
        survey = submitted;
        survey.markAnswered();
        // Set before the thank-you screen; a later closeSurvey keeps this result, because the
        // survey is now answered.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SURVEY, survey));
        if (!showThankYou) {
            finish();
            return;
        }
        RateUsSurveyFragment thanks = RateUsSurveyFragment.newInstance(survey, null);
        // commitNow attaches the fragment synchronously, before showThankYouMessage is called on
        // it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, thanks)
                .commitNow();
        thanks.showThankYouMessage();
    }

    /**
     * Closing from the welcome page: the survey is dismissed.
     */
    public void dismissSurvey(Survey dismissed) {
        survey = dismissed;
        closeSurvey(true);
    }

    @Override
    public void closeSurvey(boolean dismissed) {
        // Closing after answering keeps the OK result; closing with dismissed false sets no result
        // here.
        if (dismissed && !survey.isAnswered()) {
            survey.markDismissed();
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_SURVEY, survey));
        }
        finish();
    }
}
