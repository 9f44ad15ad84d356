/*
 * Checks the survey display rules. ReshowPolicy.shouldReshow decides whether one survey may appear
 * again, and SurveyFilters keeps the eligible surveys of a list. SurveyActivity, run under
 * Robolectric, shows how non-dismissible and welcome-screen surveys react to close taps. Surveys
 * come from short JSON through SurveyTest.survey, so each case states only the fields it needs.
 * Every test starts the SDK in startSdk first. Screen tests idle the main looper before looking up
 * views, so pending fragment work has run.
 */
package com.instabug.survey;

import static com.instabug.survey.SurveyTest.survey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.instabug.library.Instabug;
import com.instabug.library.util.TimeUtils;
import com.instabug.survey.models.Survey;
import com.instabug.survey.settings.SurveySettings;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.utils.SurveyFilters;
import com.instabug.survey.utils.ReshowPolicy;
import com.instabug.library.util.threading.PoolProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token").build();
        // Blocking on get of an empty task lets the test go on only once that executor has reached
        // it, behind whatever the build put on it.
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
    }

    @Test
    public void reshowRules() throws Exception {
        // Mode 1: again until the survey is answered, cancelled, paused or last dismissed.
        assertTrue(ReshowPolicy.shouldReshow(survey("{target: {reshow: {mode: 1}}}")));
        // In mode 1 an answered survey is not shown again, and neither is one whose last event was
        // a dismiss.
        assertFalse(ReshowPolicy.shouldReshow(survey("{answered: true, target: {reshow: {mode: 1}}}")));
        assertFalse(ReshowPolicy.shouldReshow(survey("{dismissed: true, target: {reshow: {mode: 1}}}")));
        // reshow_after_dismiss outweighs answered: the same answered mode 1 survey becomes
        // eligible again once the flag is set.
        assertTrue(ReshowPolicy.shouldReshow(survey("{answered: true, reshow_after_dismiss: true, target: {reshow: {mode: 1}}}")));
        // Mode 0: once the days since it was first shown reach the threshold.
        long now = TimeUtils.currentTimeMillis() / 1000;
        // shown_at is in seconds, matching now in millis divided by 1000. Here it lies 86,400
        // seconds (one day) back, and one day is below the two-day threshold, so the result is
        // false.
        assertFalse(ReshowPolicy.shouldReshow(survey("{shown_at: " + (now - 86_400) + ", target: {reshow: {mode: 0, days: 2}}}")));
        // Two days back (172,800 seconds) reaches days 2 exactly, so the threshold counts as met
        // on equality.
        assertTrue(ReshowPolicy.shouldReshow(survey("{shown_at: " + (now - 2 * 86_400) + ", target: {reshow: {mode: 0, days: 2}}}")));
        // Any other mode: only a survey that reshows after a dismiss.
        assertFalse(ReshowPolicy.shouldReshow(survey("{shown_at: 1, target: {reshow: {mode: 2, days: 0}}}")));
    }

    @Test
    public void filterKeepsTheEligibleInOrder() throws Exception {
        // first and answered differ only in answered, so the filter has to drop the second and
        // keep the first.
        Survey first = survey("{target: {reshow: {mode: 1}}}");
        Survey answered = survey("{answered: true, target: {reshow: {mode: 1}}}");
        // last has no shown_at but carries reshow_after_dismiss, and it is kept.
        Survey last = survey("{reshow_after_dismiss: true, target: {reshow: {mode: 0, days: 9}}}");
        ArrayList<Survey> all = new ArrayList<>(Arrays.asList(first, answered, last));
        // apply returns a new list holding first and last in input order. all still has three
        // entries afterwards, so the filter does not remove from its argument.
        List<?> kept = (List<?>) SurveyFilters.createFilter().apply(all);
        assertEquals(Arrays.asList(first, last), kept);
        assertEquals(3, all.size());
    }

    /**
     * Sends a down and then an up at the same point, 10 ms apart. The view receives a real touch
     * sequence through dispatchTouchEvent instead of a direct performClick.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * setup drives the activity through create, start and resume. The looper is then idled so the
     * first page's fragment is attached before the caller reads views.
     */
    private static SurveyActivity show(String json) throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class,
                SurveyActivity.createIntent(RuntimeEnvironment.getApplication(), survey(json))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rateUsOfANonDismissibleSurveyClosesOnlyForAppStoreRating() throws Exception {
        String json = "{dismissible: false, app_store_rating: true, questions: [{type: 2, title: 'Enjoying it?'}]}";
        SurveyActivity activity = show(json);
        // With app-store rating not yet allowed, a tap on the dismiss view leaves the activity
        // open and the partial close button hidden.
        tap(activity.findViewById(R.id.instabug_survey_dismiss_view));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.survey_partial_close_btn).getVisibility());

        // commit writes synchronously, so the flag is in place before the second activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences(SurveySettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SurveySettings.KEY_APP_STORE_RATING_ALLOWED, true).commit();
        // A fresh activity is needed because the first one was built before the flag was set. With
        // the flag on, the same tap finishes it.
        activity = show(json);
        tap(activity.findViewById(R.id.instabug_survey_dismiss_view));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheWelcomePageDismissesTheSurvey() throws Exception {
        SurveyActivity activity = show("{welcome_screen: true, questions: [{type: 1, title: 'Rate us'}]}");
        activity.findViewById(R.id.survey_partial_close_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Survey result = (Survey) shadowOf(activity).getResultIntent().getSerializableExtra(SurveyActivity.EXTRA_SURVEY);
        assertTrue(result.isLastEventDismiss());
        assertTrue(result.getShownAt() > 0);
    }
}
