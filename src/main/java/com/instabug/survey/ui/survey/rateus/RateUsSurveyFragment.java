/*
 * Builds the rate-us thank-you screen: a tinted thanks image, a colored title and the question
 * text, animated in once the title is laid out. newInstance packs the survey's first question and
 * the survey into the arguments, and onCreate reads both back. initViews finds the views and
 * applies colors from getImageTintColor, getTitleColor and tintDrawable, which subclasses may
 * override, then starts the animations. showThankYouMessage later replaces the title and question
 * text with the survey's thank-you texts or their fallbacks.
 */
package com.instabug.survey.ui.survey.rateus;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.AccessibilityUtils;
import com.instabug.library.util.Colorizer;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.SurveyFragment;
import com.instabug.survey.ui.survey.SurveyListener;

public abstract class RateUsSurveyFragment extends SurveyFragment {
    private ImageView thanksImage;
    private TextView titleView;

    private void startAnimations() {
        if (getContext() == null) {
            return;
        }

        Animation fadeInScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fade_in_scale);
        Animation flyInAnimOnDelay1 = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        Animation flyInAnimOnDelay2 = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        // Example: both fly-in animations load the same resource but start 300 ms and 400 ms after
        // being started, so the title moves in before the question. No offset is added to the
        // image's scale animation.
        flyInAnimOnDelay1.setStartOffset(300);
        flyInAnimOnDelay2.setStartOffset(400);

        if (titleView != null) {
            // The animations start from a global-layout callback, after the title has been laid
            // out rather than at once.
            titleView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

                if (thanksImage != null) {
                    thanksImage.startAnimation(fadeInScaleAnim);
                }

                if (titleView != null) {
                    titleView.startAnimation(flyInAnimOnDelay1);
                }
                if (questionView != null) {
                    questionView.startAnimation(flyInAnimOnDelay2);
                }
            });
        }
    }

    /**
     * Tints with the primary color through Colorizer; initViews uses it for the thanks image's
     * background.
     */
    protected Drawable tintDrawable(Drawable drawable){
        return Colorizer.getPrimaryColorTintedDrawable(drawable);
    }

    public static RateUsFragment newInstance(Survey survey, SurveyListener listener){
        RateUsFragment rateUsFragment = new RateUsFragment();
        Bundle bundle = new Bundle();
        // The first question is read unguarded, so the survey must not have an empty question
        // list.
        bundle.putSerializable("question", survey.getQuestions().get(0));
        bundle.putSerializable("survey", survey);
        rateUsFragment.setArguments(bundle);
        rateUsFragment.setListener(listener);
        return rateUsFragment;
    }

    @Override
    public String getAnswer() {
        return question == null ? null : question.getAnswer();
    }

    @Override
    protected int getLayout() {
        return R.layout.survey_rate_us_fragment;
    }

    protected int getImageTintColor() {
        return InstabugCore.getPrimaryColor();
    }

    protected int getTitleColor() {
        return InstabugCore.getPrimaryColor();
    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.txt_rate_us_title);
        questionView = (TextView) view.findViewById(R.id.txt_rate_us_question);
        thanksImage = view.findViewById(R.id.instabug_img_thanks);

        // The image gets both a color filter and a tinted background. The background needs a
        // context to load, so without one only the filter is set.
        if (thanksImage != null) {
            thanksImage.setColorFilter(getImageTintColor());
            if (getContext() != null){
                Drawable background = ContextCompat.getDrawable(getContext(),R.drawable.ibg_survey_ic_thanks_background);
                if (background != null) {
                    thanksImage.setBackgroundDrawable(tintDrawable(background));
                }
            }
        }
        if (titleView != null) {
            titleView.setTextColor(getTitleColor());
        }

        startAnimations();
    }

    public void showThankYouMessage() {
        // The survey, the question view and the question must all exist, or nothing changes, not
        // even the title.
        if (survey == null || questionView == null || question == null) {
            return;
        }

        if (survey.getThankYouTitle() != null) {
            if (titleView != null) {
                titleView.setText(survey.getThankYouTitle());
            }
        } else {
            if (titleView != null) {
                titleView.setText(R.string.instabug_custom_survey_thanks_title);
            }
        }

        // Example: with no thank-you message, the question's own title is shown again; if that is
        // also null, the text stays as it was.
        if (survey.getThankYouMessage() != null) {
            questionView.setText(survey.getThankYouMessage());
        } else if (question.getTitle() != null) {
            questionView.setText(question.getTitle());
        }
    }

    // ----------------------- LIFECYCLE METHODS ----------------------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null ) {
            question = (Question) getArguments().getSerializable("question");
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With TalkBack on, focus moves to the thanks container when it is found.
        if (AccessibilityUtils.isTalkbackEnabled()) {
            View container = findViewById(R.id.thanks_container_layout);
            if (container != null) {
                container.requestFocus();
            }
        }
    }

}
