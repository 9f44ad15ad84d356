/*
 * Walks through the feature-request and survey screens as a printed run with no assertions. The
 * SDK starts against a local server, and the Flutter plugin is attached to a local DartMessenger.
 * Each channel reply, the started screen, the tab labels, the requests the server received and the
 * survey answer go to standard output. Views are found by position and content description. The
 * only wait, for the server to receive the post, has its result ignored, and the survey part runs
 * after the server is closed.
 */
package com.instabug.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.instabug.Main;
import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.ui.FeaturesRequestActivity;
import com.instabug.library.Instabug;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.instabug.InstabugServer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The support SDK's screens from the Flutter side: Dart asks for the feature-request screen, a
 * user posts a feature, and a survey is answered. Prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class InstabugUiExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DartMessenger messenger = new DartMessenger();
        try (InstabugServer server = InstabugServer.start()) {
            new Instabug.Builder(app, "example-token").build();
            new InstabugFlutterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));

            // Turns the email requirement off for new features, so the post below would need only
            // a title.
            dart(messenger, "setEmailFieldRequired", Arrays.asList(false, Arrays.asList("requestNewFeature")));
            dart(messenger, "show", null);
            // Robolectric records the start instead of launching anything; the screen is built
            // from that intent.
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("started: " + started.getComponent().getShortClassName());
            FeaturesRequestActivity screen = Robolectric.buildActivity(FeaturesRequestActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TabLayout tabs = screen.findViewById(R.id.tab_layout);
            System.out.println("tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());

            ViewGroup toolbar = (ViewGroup) ((ViewGroup) screen.getSupportFragmentManager()
                    .findFragmentById(R.id.instabug_fragment_container).getView()).getChildAt(0);
            // The add button is taken to be the toolbar's last child.
            toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
            // Idling runs the fragment swap, so the container then holds the form.
            shadowOf(Looper.getMainLooper()).idle();
            View form = screen.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container).getView();
            ((EditText) form.findViewById(R.id.input_title)).setText("Offline mode");
            ((EditText) form.findViewById(R.id.input_email)).setText("grace@example.com");
            ArrayList<View> post = new ArrayList<>();
            form.findViewsWithText(post, "Post", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            post.get(0).performClick();
            // The wait's result is ignored, so a missing post shows up only as an empty list in
            // the next print.
            Main.waitFor(() -> !server.featureRequests().isEmpty());
            System.out.println("server received: " + server.featureRequests());
        }

        // org.json parses this leniently, accepting the unquoted keys and single-quoted strings.
        Survey survey = Survey.fromJson(new JSONObject("{questions: [{type: 0, title: 'Would you recommend us?'}]}"));
        SurveyActivity surveyScreen = Robolectric.buildActivity(SurveyActivity.class,
                SurveyActivity.createIntent(app, survey)).setup().get();
        // After idling, the ninth child of the NPS layout is clicked; the answer printed below
        // shows what it recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) surveyScreen.findViewById(com.instabug.survey.R.id.instabug_survey_nps_layout)).getChildAt(8).performClick();
        // The answered survey comes back serialized in the result intent's extra.
        Survey answered = (Survey) shadowOf(surveyScreen).getResultIntent().getSerializableExtra(SurveyActivity.EXTRA_SURVEY);
        System.out.println("survey answered: " + answered.isAnswered() + ", score " + answered.getQuestions().get(0).getAnswer());
    }

    private static void dart(DartMessenger messenger, String method, Object args) {
        // Each reply is printed from the callback as it arrives, with the method name in front.
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FeatureRequestsHostApi." + method, new StandardMessageCodec())
                .send(args, reply -> System.out.println(method + " -> " + reply));
    }
}
