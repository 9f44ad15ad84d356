/*
 * Connects the SDK to a Flutter engine. On attach it registers a feature-requests host API built
 * with the application context. On detach it registers null on the same messenger, which clears
 * that registration.
 */
package com.instabug.flutter;

import androidx.annotation.NonNull;

import com.instabug.flutter.modules.FeatureRequestsApi;
import com.instabug.flutter.generated.FeatureRequestsPigeon;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The support SDK's Flutter plugin: attached to the engine, it registers the host APIs on the
 * engine's messenger.
 */
public class InstabugFlutterPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        FeatureRequestsApi.init(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // A null implementation removes the channel handlers, so the messenger stops holding the
        // API object and its context.
        FeatureRequestsPigeon.FeatureRequestsHostApi.setup(binding.getBinaryMessenger(), null);
    }
}
