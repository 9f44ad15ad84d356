/*
 * Shows the proactive prompt for one frustrating experience. createIntent carries the experience's
 * type and internal id. onCreate records the prompt time, then wires report to set a new Bug with
 * that id as the module's current report and close, and wires dismiss to just close.
 */
package com.instabug.bug.proactivereporting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.instabug.bug.BugModule;
import com.instabug.bug.R;
import com.instabug.bug.di.BugServiceLocator;
import com.instabug.bug.model.Bug;
import com.instabug.library.util.TimeUtils;

/**
 * Asks the user whether to report the frustrating experience just detected. Showing it starts
 * the interval before the next prompt; "report" starts a bug report tied to the experience.
 */
public class ProactiveReportingDialogActivity extends Activity {

    static final String EXTRA_TYPE = "frustrating_experience_type";
    static final String EXTRA_INTERNAL_ID = "frustrating_experience_internal_id";

    public static Intent createIntent(Context context, int type, long internalId) {
        return new Intent(context, ProactiveReportingDialogActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_INTERNAL_ID, internalId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_bug_proactive_reporting_dialog);
        // The time is recorded only on first creation, so a rotation or other recreation does not
        // restart the interval.
        if (savedInstanceState == null) {
            BugServiceLocator.getProactiveReportingConfigProvider().setLastTimestamp(TimeUtils.currentTimeMillis());
        }
        // A missing id reads as -1, and that value then becomes the bug's internal id.
        long internalId = getIntent().getLongExtra(EXTRA_INTERNAL_ID, -1);
        ((Button) findViewById(R.id.ib_proactive_report)).setOnClickListener(v -> {
            BugModule.getInstance().setCurrentBug(new Bug(internalId));
            finish();
        });
        ((Button) findViewById(R.id.ib_proactive_dismiss)).setOnClickListener(v -> finish());
    }
}
