/*
 * Checks the conditions that keep the welcome message from showing and how the proactive reporting
 * config handles null, missing and wrongly typed values. Every test builds the SDK and opens a
 * host activity. restore enables the SDK and sets shake again afterwards, since both are global
 * state that the welcome message test changes.
 */
package com.instabug.bug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.instabug.bug.di.BugServiceLocator;
import com.instabug.bug.invocation.InvocationManager;
import com.instabug.bug.onboardingbugreporting.utils.OnboardingMessageHandler;
import com.instabug.bug.proactivereporting.configs.ProactiveReportingConfigApplier;
import com.instabug.bug.proactivereporting.configs.ProactiveReportingConfigProvider;
import com.instabug.bug.settings.BugSettings;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.util.threading.PoolProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BugRulesTest {

    private Activity host;

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token").build();
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        Instabug.setEnabled(true);
        InvocationManager.getInstance().setInstabugInvocationEvents(InstabugInvocationEvent.SHAKE);
    }

    /**
     * Shows the message for the state, runs all main looper work it posted, then expects no
     * started activity.
     */
    private void assertNoWelcomeMessage(int state) {
        new OnboardingMessageHandler().showWelcomeMessage(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void welcomeMessageNeedsTheSdkAStateAndAnInvocationEvent() {
        // The DISABLED state alone is enough for no message.
        assertNoWelcomeMessage(BugSettings.WELCOME_MESSAGE_DISABLED);
        // With NONE, hasInvocationEvent is false and a LIVE message is not shown.
        InvocationManager.getInstance().setInstabugInvocationEvents(InstabugInvocationEvent.NONE);
        assertFalse(new OnboardingMessageHandler().hasInvocationEvent());
        assertNoWelcomeMessage(BugSettings.WELCOME_MESSAGE_LIVE);
        // An empty list of events counts as no event as well.
        InvocationManager.getInstance().setInstabugInvocationEvents();
        assertNoWelcomeMessage(BugSettings.WELCOME_MESSAGE_LIVE);
        InvocationManager.getInstance().setInstabugInvocationEvents(InstabugInvocationEvent.SHAKE);
        // With the SDK disabled, even shake with a LIVE state shows nothing.
        Instabug.setEnabled(false);
        assertNoWelcomeMessage(BugSettings.WELCOME_MESSAGE_LIVE);
    }

    @Test
    public void proactiveConfigFallsBackToItsDefaults() throws Exception {
        ProactiveReportingConfigProvider configs = BugServiceLocator.getProactiveReportingConfigProvider();
        ProactiveReportingConfigApplier.INSTANCE.handle(new JSONObject("{enabled: true, prompt_enabled: false, delay: 5, interval: 60}"));
        // A null config changes nothing: delay 5 and the prompt turned off by the first call
        // remain.
        ProactiveReportingConfigApplier.INSTANCE.handle(null);
        assertEquals(5L, configs.getDelaySeconds());
        assertFalse(configs.isPromptEnabled());
        ProactiveReportingConfigApplier.INSTANCE.handle(new JSONObject("{enabled: 'yes', delay: 7}"));
        // enabled given as a string is not taken as true.
        assertFalse(configs.isEnabled());
        assertEquals(7L, configs.getDelaySeconds());
        // delay 7 is read from the partial object, while the missing interval falls back to 86 400
        // seconds, one day.
        assertEquals(86_400L, configs.getIntervalSeconds());
    }
}
