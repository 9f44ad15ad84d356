/*
 * Starts the feature-request flow. The activity builds its own container view in code and puts the
 * main screen in it; the other screens use the same container id.
 */
package com.instabug.featuresrequest.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.ui.featuresmain.FeaturesMainFragment;

/**
 * Hosts the feature-request screens: the main screen first, the new-feature form above it.
 */
public class FeaturesRequestActivity extends FragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeaturesRequestActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and any restored fragments are
        // created with it.
        setTheme(R.style.InstabugSdkTheme_Light);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        // After recreation the FragmentManager restores the fragments by itself; adding here again
        // would stack a second main screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.instabug_fragment_container, new FeaturesMainFragment())
                    .commit();
        }
    }
}
