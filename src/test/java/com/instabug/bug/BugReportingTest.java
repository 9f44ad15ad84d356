/*
 * Runs bug reporting flows end to end under Robolectric. These are the delayed welcome message,
 * the prompt after a detected frustrating experience, and how a synced external id reaches a
 * stored report or the one being composed. Before each test, the SDK is built and its start
 * requests waited for, shake is set as the invocation event, and the current bug is cleared. A
 * host activity is then opened, and started intents are read from it. Intents come from
 * nextStarted and are then launched by hand with Robolectric so their views can be checked.
 */
package com.instabug.bug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.instabug.Main;
import com.instabug.bug.di.BugServiceLocator;
import com.instabug.bug.invocation.InvocationManager;
import com.instabug.bug.model.Bug;
import com.instabug.bug.onboardingbugreporting.OnboardingActivity;
import com.instabug.bug.onboardingbugreporting.utils.OnboardingMessageHandler;
import com.instabug.bug.proactivereporting.FrustratingExperienceReporter;
import com.instabug.bug.proactivereporting.configs.ProactiveReportingConfigApplier;
import com.instabug.bug.proactivereporting.ui.ProactiveReportingDialogActivity;
import com.instabug.bug.settings.BugSettings;
import com.instabug.library.Instabug;
import com.instabug.library.frustratingexperience.FrustratingExperienceEvent;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.util.threading.PoolProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BugReportingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started screens are launched from this activity; nextStarted reads the intents it records.
     */
    private Activity host;

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(app, "token").build();
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
        // Sets shake as the invocation event, since the welcome message is not shown without one,
        // as BugRulesTest checks.
        InvocationManager.getInstance().setInstabugInvocationEvents(InstabugInvocationEvent.SHAKE);
        // A current bug left by an earlier test would change where a synced id goes.
        BugModule.getInstance().setCurrentBug(null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        // Waits for an intent started from the host and takes it; on time out it returns null and
        // the caller then fails on it.
        return Main.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null)
                ? shadowOf(host).getNextStartedActivity() : null;
    }

    @Test
    public void welcomeMessageShowsOverTheCurrentActivityAfterLaunch() {
        BugSettings.getInstance().setWelcomeMessageState(BugSettings.WELCOME_MESSAGE_BETA);
        new OnboardingMessageHandler().scheduleWelcomeMessage();
        // Nine seconds of main looper time start nothing and one more second does, so the welcome
        // message waits ten seconds after scheduling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = nextStarted();
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here.
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        // The beta state shows the testing text.
        assertTrue(((TextView) onboarding.findViewById(R.id.ib_onboarding_message)).getText().toString().startsWith("Thanks for testing"));
    }

    @Test
    public void detectedExperiencePromptsAReport() throws Exception {
        // Enabled with no delay, so the prompt starts right away; interval is read in seconds.
        ProactiveReportingConfigApplier.INSTANCE.handle(new JSONObject("{enabled: true, delay: 0, interval: 3600}"));
        // A detected experience with internal id 7 leads to the proactive report dialog.
        new FrustratingExperienceReporter(BugServiceLocator.getProactiveReportingConfigProvider())
                .report(new FrustratingExperienceEvent.Detected(7L, 2));
        Intent intent = nextStarted();
        assertEquals(ProactiveReportingDialogActivity.class.getName(), intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ProactiveReportingDialogActivity.class, intent).setup().get();
        // Choosing to report starts a bug that carries the experience's internal id 7.
        dialog.findViewById(R.id.ib_proactive_report).performClick();
        assertEquals(Long.valueOf(7L), BugModule.getInstance().getCurrentBug().getFrustratingExperienceInternalId());
    }

    @Test
    public void syncedExternalIdReachesTheSavedReport() {
        FrustratingExperienceReporter reporter = new FrustratingExperienceReporter(BugServiceLocator.getProactiveReportingConfigProvider());
        BugReportsRepository repository = BugServiceLocator.getBugReportsRepository();
        // Saved report 5 gets its external id through the repository; the write happens after
        // report returns, hence waitFor.
        repository.save(new Bug(5L));
        reporter.report(new FrustratingExperienceEvent.Synced(5L, "ext-5"));
        assertTrue(Main.waitFor(() -> "ext-5".equals(repository.getExternalId(5L))));
        // A report still being composed takes the id itself.
        Bug composing = new Bug(6L);
        BugModule.getInstance().setCurrentBug(composing);
        // With report 6 set as the current bug, the id goes onto that object and the repository
        // stores none for 6.
        reporter.report(new FrustratingExperienceEvent.Synced(6L, "ext-6"));
        assertTrue(Main.waitFor(() -> "ext-6".equals(composing.getFrustratingExperienceExternalId())));
        assertNull(repository.getExternalId(6L));
    }
}
