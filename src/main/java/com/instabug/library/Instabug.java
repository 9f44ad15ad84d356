/*
 * Static front of the SDK. Builder.build records the application context and token, then starts
 * the core pieces in a fixed order. isEnabled needs both the enabled flag and that context. The
 * other statics pass theme, colours, feature flags and manual sessions to their managers, tag
 * private views and keep an ordered map of file attachments.
 */
package com.instabug.library;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.instabug.crash.EarlyCrashHandler;
import com.instabug.library.core.FeaturesFetcher;
import com.instabug.library.core.plugin.PluginsManager;
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator;
import com.instabug.library.featuresflags.model.IBGFeatureFlag;
import com.instabug.library.firstseen.FirstSeenManager;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsCallback;
import com.instabug.library.sessionV3.di.SessionDependencies;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.library.sessioncontroller.SessionControl;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The SDK's entry: started once through its Builder from the app's Application. */
public class Instabug {

    /**
     * Set only by build; until then it is null, which keeps isEnabled false even after
     * setEnabled(true).
     */
    @Nullable private static volatile Context applicationContext;
    private static volatile boolean enabled;
    /**
     * Insertion order is kept, and adding a known Uri again replaces its name without moving it.
     */
    private static final Map<Uri, String> fileAttachments = Collections.synchronizedMap(new LinkedHashMap<>());

    private Instabug() {
    }

    @Nullable
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Whether the SDK was started and is not paused. */
    public static boolean isEnabled() {
        // Both must hold. Before build, or after build followed by setEnabled(false), the result
        // is false.
        return enabled && applicationContext != null;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static InstabugColorTheme getTheme() {
        return SettingsManager.getInstance().getTheme();
    }

    public static void setColorTheme(InstabugColorTheme theme) {
        SettingsManager.getInstance().setTheme(theme);
    }

    public static void setPrimaryColor(int color) {
        SettingsManager.getInstance().setPrimaryColor(color);
    }

    /** Marks the views private: the SDK's screenshots show them as black boxes. */
    public static void addPrivateViews(View... views) {
        for (View view : views) {
            // Tags each view with true under the private-view id; an empty call tags nothing.
            view.setTag(R.id.instabug_private_view, true);
        }
    }

    /** Adds a file to be attached to the next reports, under the given name. */
    public static void addFileAttachment(Uri fileUri, String fileNameWithExtension) {
        fileAttachments.put(fileUri, fileNameWithExtension);
    }

    public static Map<Uri, String> getFileAttachments() {
        // Copying under the map's own lock, as synchronizedMap needs for iteration, gives callers
        // a snapshot they can walk and change freely.
        synchronized (fileAttachments) {
            return new LinkedHashMap<>(fileAttachments);
        }
    }

    /** Adds feature flags (experiments) that go with the reports; a flag with a known key replaces it. */
    public static void addFeatureFlags(List<IBGFeatureFlag> featureFlags) {
        FeaturesFlagServiceLocator.getFeatureFlagsManager().addFlags(featureFlags.toArray(new IBGFeatureFlag[0]));
    }

    public static void removeFeatureFlags(List<String> keys) {
        FeaturesFlagServiceLocator.getFeatureFlagsManager().deleteFlags(keys.toArray(new String[0]));
    }

    public static void removeAllFeatureFlags() {
        FeaturesFlagServiceLocator.getFeatureFlagsManager().clearAll();
    }

    /**
     * Tells the callback (on the main thread) of the last full day on which most of the SDK's own
     * requests failed, if there is one.
     */
    public static void setNetworkDiagnosticsCallback(NetworkDiagnosticsCallback callback) {
        // Runs as a task on the ordered IO queue named NetworkDiagnostics, so delivery leaves the
        // calling thread and follows earlier tasks in that queue.
        PoolProvider.postOrderedIOTask("NetworkDiagnostics",
                () -> CoreServiceLocator.getNetworkDiagnosticsManager().deliverDiagnostics(callback));
    }

    /** Starts a session, when the app controls sessions itself (the backend's settings say so). */
    public static void startSession() {
        SessionControl.startManualSession();
    }

    public static void endSession() {
        SessionControl.endManualSession();
    }

    public static class Builder {
        private final Application application;
        private final String token;

        public Builder(Application application, String token) {
            this.application = application;
            this.token = token;
        }

        /**
         * Starts the SDK: keeps the context and the token, follows the app's activities, catches
         * early crashes, counts the SDK's requests for network diagnostics, builds and starts the
         * plugins, fetches the features and learns when the backend first saw this app version.
         */
        public void build() {
            // Set first, so any later step that reads the application context through Instabug
            // finds it.
            applicationContext = application.getApplicationContext();
            SettingsManager.getInstance().setAppToken(token);
            InstabugInternalTrackingDelegate.getInstance().init(application);
            SessionDependencies.instance.startRatingDialogDetection();
            EarlyCrashHandler.install(application);
            // Set before the plugins are started, so isEnabled already holds while they start.
            enabled = true;
            CoreServiceLocator.startNetworkDiagnostics();
            // init must come before start, because start on the still-empty plugin list does
            // nothing.
            PluginsManager.init(application);
            PluginsManager.start(application);
            CoreServiceLocator.startSessionReplayMonitoring();
            // Runs after PluginsManager.init has subscribed to core events, so the plugins can get
            // the FeaturesFetched and NetworkActivated events this fetch posts.
            FeaturesFetcher.fetch();
            FirstSeenManager.getInstance().fetchFirstSeen(false);
        }
    }
}
