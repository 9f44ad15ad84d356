/*
 * Serves the Dart side's feature-request calls on Android. init builds one instance around a
 * context and registers it as the host API on the given messenger. Later calls to show open the
 * feature-requests screen, and setEmailFieldRequired writes the flag into the shared sort settings
 * singleton.
 */
package com.instabug.flutter.modules;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.instabug.featuresrequest.settings.SortSettings;
import com.instabug.featuresrequest.ui.FeaturesRequestActivity;
import com.instabug.flutter.generated.FeatureRequestsPigeon;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

/**
 * The host side of the Dart FeatureRequests API: its Pigeon channels reach the feature-request
 * screens and settings.
 */
public class FeatureRequestsApi implements FeatureRequestsPigeon.FeatureRequestsHostApi {

    /**
     * Comes from the plugin binding as the application context, so activities started through it
     * need the new-task flag in show.
     */
    private final Context context;

    public FeatureRequestsApi(Context context) {
        this.context = context;
    }

    public static void init(Context context, BinaryMessenger messenger) {
        FeatureRequestsPigeon.FeatureRequestsHostApi.setup(messenger, new FeatureRequestsApi(context));
    }

    /**
     * The email field of the new-feature form, the only form with one, follows the flag.
     */
    @Override
    public void setEmailFieldRequired(@NonNull Boolean isEmailFieldRequired, @NonNull List<String> actions) {
        SortSettings.getInstance().setEmailRequired(isEmailFieldRequired);
    }

    @Override
    public void show() {
        Intent intent = FeaturesRequestActivity.createIntent(context);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
