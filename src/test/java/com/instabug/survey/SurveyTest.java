/*
 * Drives SurveyActivity under Robolectric to check a survey's page flow: an optional welcome page,
 * one fragment per question chosen by the question type, then a closing rate-us page. The survey
 * with its answers comes back in the activity result. Pages move forward when a child of the NPS
 * layout or the star rating bar is clicked. After each click the main looper is idled so the next
 * fragment is in the container before screen reads it. survey builds Survey objects from JSON and
 * is also used by SurveyRulesTest.
 */
package com.instabug.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.instabug.library.Instabug;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.NpsView;
import com.instabug.survey.ui.custom.RatingAbstractView;
import com.instabug.survey.ui.survey.nps.partial.PartialNpsFragment;
import com.instabug.survey.ui.survey.rateus.RateUsFragment;
import com.instabug.survey.ui.survey.starrating.StarRatingQuestionFragment;
import com.instabug.library.util.threading.PoolProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(app, "token").build();
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
    }

    /**
     * Android's org.json parser accepts unquoted keys and single-quoted strings, which is why the
     * test JSON omits most quotes.
     */
    static Survey survey(String json) throws Exception {
        return Survey.fromJson(new JSONObject(json));
    }

    /**
     * Same as SurveyRulesTest.show but takes a ready Survey. The looper is idled after setup so
     * the first page's fragment is present.
     */
    private static SurveyActivity show(Survey survey) {
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class,
                SurveyActivity.createIntent(RuntimeEnvironment.getApplication(), survey)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns whichever page fragment is in the container at the moment, so it must be called
     * again after every move to a new page.
     */
    private static Fragment screen(SurveyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
    }

    /**
     * Reads the Survey serialized under EXTRA_SURVEY in the intent the activity set as its result.
     */
    private static Survey result(Activity activity) {
        return (Survey) shadowOf(activity).getResultIntent().getSerializableExtra(SurveyActivity.EXTRA_SURVEY);
    }

    @Test
    public void welcomeThenEachQuestionThenThanks() throws Exception {
        SurveyActivity activity = show(survey("{welcome_screen: true, thanks_title: 'Cheers', questions: ["
                + "{type: 0, title: 'Recommend us?'}, {type: 1, title: 'Rate the app'}]}"));
        View welcome = screen(activity).getView();
        // The survey JSON has no welcome title, so the page shows its default text.
        assertEquals("We value your feedback", ((TextView) welcome.findViewById(R.id.ib_welcome_survey_title)).getText().toString());
        welcome.findViewById(R.id.ib_welcome_survey_take_survey).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View nps = screen(activity).getView();
        assertEquals("Recommend us?", ((TextView) nps.findViewById(R.id.instabug_text_view_question)).getText().toString());
        ((ViewGroup) nps.findViewById(R.id.instabug_survey_nps_layout)).getChildAt(9).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen(activity) instanceof StarRatingQuestionFragment);
        ((ViewGroup) screen(activity).getView().findViewById(R.id.ib_ratingbar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the last question, the thanks_title "Cheers" appears as the rate-us page title.
        // The result is already RESULT_OK while that page is still shown.
        assertTrue(screen(activity) instanceof RateUsFragment);
        assertEquals("Cheers", ((TextView) screen(activity).getView().findViewById(R.id.txt_rate_us_title)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Survey answered = result(activity);
        assertTrue(answered.isAnswered());
        assertEquals("9", answered.getQuestions().get(0).getAnswer());
        assertEquals("4", answered.getQuestions().get(1).getAnswer());
    }

    @Test
    public void eachAnswerStaysInItsQuestionsPlaceWhateverTheTitles() throws Exception {
        // Two questions with the same type and title check that answers are stored by position,
        // not matched by title.
        SurveyActivity activity = show(survey("{questions: [{type: 0, title: 'Same?'}, {type: 0, title: 'Same?'}, {type: 1}]}"));
        for (int score : new int[]{3, 7}) {
            ((ViewGroup) screen(activity).getView().findViewById(R.id.instabug_survey_nps_layout)).getChildAt(score).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen(activity) instanceof StarRatingQuestionFragment);
        ((ViewGroup) screen(activity).getView().findViewById(R.id.ib_ratingbar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Survey answered = result(activity);
        assertEquals(Arrays.asList("3", "7", "2"), Arrays.asList(answered.getQuestions().get(0).getAnswer(),
                answered.getQuestions().get(1).getAnswer(), answered.getQuestions().get(2).getAnswer()));
    }

    @Test
    public void rateUsScreenShowsItsTitleAndTheQuestion() throws Exception {
        // With no thanks_title set, the rate-us page shows the default title "Rate us" above the
        // question's own title.
        View rateUs = screen(show(survey("{questions: [{type: 2, title: 'Loving the app?'}], app_store_rating: true}"))).getView();
        assertEquals("Rate us", ((TextView) rateUs.findViewById(R.id.txt_rate_us_title)).getText().toString());
        assertEquals("Loving the app?", ((TextView) rateUs.findViewById(R.id.txt_rate_us_question)).getText().toString());
    }

    @Test
    public void partialNpsSubmitsOnTheScore() throws Exception {
        SurveyActivity activity = show(survey("{questions: [{type: 0, title: 'Recommend us?'}]}"));
        // A survey with a single NPS question opens the partial NPS page instead of the full one.
        assertTrue(screen(activity) instanceof PartialNpsFragment);
        NpsView nps = screen(activity).getView().findViewById(R.id.instabug_survey_nps_layout);
        // No looper idle follows the click: the score alone finishes the activity and stores "10".
        nps.getChildAt(10).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("10", result(activity).getQuestions().get(0).getAnswer());
    }

    @Test
    public void afterARecreationThePageReportsToTheNewActivity() throws Exception {
        // The controller is kept so that recreate can destroy the activity and build a new one
        // with the same intent.
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class,
                SurveyActivity.createIntent(app, survey("{questions: [{type: 0}, {type: 1}, {type: 0}]}"))).setup();
        ((ViewGroup) screen(controller.get()).getView().findViewById(R.id.instabug_survey_nps_layout)).getChildAt(6).performClick();
        // The score 6, given before recreation, must survive into the new activity's result.
        SurveyActivity activity = controller.recreate().get();
        ((ViewGroup) screen(activity).getView().findViewById(R.id.ib_ratingbar)).getChildAt(2).performClick();
        ((ViewGroup) screen(activity).getView().findViewById(R.id.instabug_survey_nps_layout)).getChildAt(8).performClick();
        Survey answered = result(activity);
        assertEquals(Arrays.asList("6", "3", "8"), Arrays.asList(answered.getQuestions().get(0).getAnswer(),
                answered.getQuestions().get(1).getAnswer(), answered.getQuestions().get(2).getAnswer()));
    }

    @Test
    public void aStarQuestionThatArrivesAnsweredOpensWithItsRating() throws Exception {
        // The first question is a star question already answered with '4', so the first page is
        // the star page.
        SurveyActivity activity = show(survey("{questions: [{type: 1, title: 'Rate the app', answer: '4'}, {type: 0}]}"));
        assertTrue(screen(activity) instanceof StarRatingQuestionFragment);
        // The stored answer string "4" is shown as a rating of 4.0 on the bar.
        assertEquals(4f, ((RatingAbstractView) screen(activity).getView().findViewById(R.id.ib_ratingbar)).getRating(), 0f);
    }

    @Test
    public void aSurveyThatMayNotBeDismissedStaysOnItsNpsAndStarPages() throws Exception {
        // On a survey with dismissible false, a dismiss-view click on the NPS page leaves the
        // survey where it is. Score 5 then moves on to the star page.
        SurveyActivity activity = show(survey("{dismissible: false, questions: [{type: 0}, {type: 1}]}"));
        screen(activity).getView().findViewById(R.id.instabug_survey_dismiss_view).performClick();
        ((ViewGroup) screen(activity).getView().findViewById(R.id.instabug_survey_nps_layout)).getChildAt(5).performClick();
        assertTrue(screen(activity) instanceof StarRatingQuestionFragment);
        // The dismiss view on the star page does not finish the activity either.
        screen(activity).getView().findViewById(R.id.instabug_survey_dismiss_view).performClick();
        assertFalse(activity.isFinishing());
    }
}
