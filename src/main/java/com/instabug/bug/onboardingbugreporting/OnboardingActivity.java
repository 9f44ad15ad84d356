/*
 * Shows the welcome screen, whose text depends on the state passed in the intent. createIntent
 * stores the state under EXTRA_STATE, and onCreate reads it back, choosing the beta text only for
 * WELCOME_MESSAGE_BETA. Done just finishes the screen.
 */
package com.instabug.bug.onboardingbugreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.instabug.bug.R;
import com.instabug.bug.settings.BugSettings;

/**
 * The onboarding welcome message: how to report a bug, worded for a live or a beta app.
 */
public class OnboardingActivity extends Activity {

    static final String EXTRA_STATE = "welcome_state";

    public static Intent createIntent(Context context, int welcomeMessageState) {
        return new Intent(context, OnboardingActivity.class).putExtra(EXTRA_STATE, welcomeMessageState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_bug_onboarding_activity);
        // A missing extra defaults to live, and any other value, WELCOME_MESSAGE_DISABLED
        // included, also shows the live text.
        int state = getIntent().getIntExtra(EXTRA_STATE, BugSettings.WELCOME_MESSAGE_LIVE);
        ((TextView) findViewById(R.id.ib_onboarding_message)).setText(state == BugSettings.WELCOME_MESSAGE_BETA
                ? R.string.ib_onboarding_beta_message : R.string.ib_onboarding_live_message);
        ((Button) findViewById(R.id.ib_onboarding_done)).setOnClickListener(v -> finish());
    }
}
