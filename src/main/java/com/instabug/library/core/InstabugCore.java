/*
 * Static gateway between the SDK's features and core state. Small user values, per-feature
 * switches, the database-transaction flag and the footer switch live in the SDK's shared
 * preferences, reached through prefs. Before the SDK is built prefs yields null, so getters return
 * null or a default and setters drop the write. The running session lives in a volatile field, and
 * foreground questions go to the activity-tracking delegate.
 */
package com.instabug.library.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber;
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.library.model.v3Session.SessionDTO;
import com.instabug.library.sessionV3.manager.SessionV3Manager;
import com.instabug.library.sessionV3.sync.SessionBatchingFilter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.util.Locale;

/** What the SDK's features ask of its core: user entries, colors, the session and the foreground. */
public final class InstabugCore {

    /** The tag of the "powered by" footer view in an SDK screen. */
    public static final String PBI_FOOTER_TAG = "instabug_pbi_footer";

    private static final int DEFAULT_PRIMARY_COLOR = 0xFF1D82DC;
    private static final String KEY_ENTERED_EMAIL = "ib_entered_email";
    private static final String KEY_ENTERED_NAME = "ib_entered_name";
    private static final String KEY_PUSH_TOKEN = "ib_push_notification_token";
    /**
     * Joined with the feature name: feature "X" is stored under ib_feature_X.
     */
    private static final String KEY_FEATURE_PREFIX = "ib_feature_";
    private static final String KEY_DB_TRANSACTION_DISABLED = "ib_db_transaction_disabled";
    private static final String KEY_PBI_ENABLED = "ib_pbi_enabled";

    @Nullable private static volatile SessionDTO runningSession;

    private InstabugCore() {
    }

    @Nullable
    private static SharedPreferences prefs(@Nullable Context context) {
        // A null context falls back to the context kept by Instabug's Builder; if that is null
        // too, the result is null.
        if (context == null) context = Instabug.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    private static String getString(String key) {
        SharedPreferences prefs = prefs(null);
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static void putString(String key, @Nullable String value) {
        SharedPreferences prefs = prefs(null);
        // Putting a null value removes the key, so a later get returns null; apply updates the
        // in-memory copy at once and writes to disk later.
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    @Nullable
    public static String getEnteredEmail() {
        return getString(KEY_ENTERED_EMAIL);
    }

    public static void setEnteredEmail(@Nullable String email) {
        putString(KEY_ENTERED_EMAIL, email);
    }

    @Nullable
    public static String getEnteredUsername() {
        return getString(KEY_ENTERED_NAME);
    }

    public static void setEnteredUsername(@Nullable String name) {
        putString(KEY_ENTERED_NAME, name);
    }

    @Nullable
    public static String getPushNotificationToken() {
        return getString(KEY_PUSH_TOKEN);
    }

    public static void setPushNotificationToken(@Nullable String token) {
        putString(KEY_PUSH_TOKEN, token);
    }

    /** The primary color that was set, or the SDK's default one. */
    public static int getPrimaryColor() {
        int color = SettingsManager.getInstance().getPrimaryColor();
        // -1 in the settings means unset. Unset gives the default constant; any other value, even
        // 0, is returned as is.
        return color == -1 ? DEFAULT_PRIMARY_COLOR : color;
    }

    public static Feature.State getFeatureState(String feature) {
        SharedPreferences prefs = prefs(null);
        // A feature counts as enabled unless stored false, and also when no preferences are
        // reachable yet.
        boolean enabled = prefs == null || prefs.getBoolean(KEY_FEATURE_PREFIX + feature, true);
        return enabled ? Feature.State.ENABLED : Feature.State.DISABLED;
    }

    /** Sets a feature's state as the app chose it; the plugins get a Features event to re-evaluate. */
    public static void setFeatureState(String feature, Feature.State state) {
        SharedPreferences prefs = prefs(null);
        if (prefs != null) prefs.edit().putBoolean(KEY_FEATURE_PREFIX + feature, state == Feature.State.ENABLED).apply();
        // The event is posted even when prefs was null and nothing was stored.
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Features.INSTANCE);
    }

    public static Locale getLocale(@Nullable Context context) {
        if (context == null) return Locale.getDefault();
        // The first locale in the configuration's list is the user's top preference.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean isDatabaseTransactionDisabled(Context context) {
        SharedPreferences prefs = prefs(context);
        // Defaults to false, including when no preferences are reachable.
        return prefs != null && prefs.getBoolean(KEY_DB_TRANSACTION_DISABLED, false);
    }

    @Nullable
    public static SessionDTO getRunningSession() {
        return runningSession;
    }

    public static void setRunningSession(@Nullable SessionDTO session) {
        runningSession = session;
    }

    /** Tells the v3 sessions which of them have all their data, so they may be sent. */
    public static void notifyV3SessionDataReadiness(SessionBatchingFilter filter) {
        SessionV3Manager.instance.setDataReadinessFilter(filter);
    }

    public static int getStartedActivitiesCount() {
        return InstabugInternalTrackingDelegate.getInstance().getStartedActivitiesCount();
    }

    public static boolean isAppOnForeground() {
        // Foreground means the tracking delegate's started-activities count is above zero.
        return getStartedActivitiesCount() > 0;
    }

    /** The foreground is busy while no activity is resumed to show anything over. */
    public static boolean isForegroundBusy() {
        return InstabugInternalTrackingDelegate.getInstance().getTargetActivity() == null;
    }

    public static boolean isForegroundNotBusy() {
        return !isForegroundBusy();
    }

    public static void reportError(Throwable throwable, String message) {
        IBGDiagnostics.reportNonFatal(throwable, message);
    }

    /** Shows or hides the "powered by" footer of an SDK screen. */
    public static void handlePbiFooter(View rootView) {
        View footer = rootView.findViewWithTag(PBI_FOOTER_TAG);
        if (footer == null) return;
        SharedPreferences prefs = prefs(null);
        // Shown by default; hidden only when the stored flag is false.
        boolean enabled = prefs == null || prefs.getBoolean(KEY_PBI_ENABLED, true);
        footer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Colors the "powered by" footer's text for the current theme. */
    public static void handlePbiFooterThemeColor(View rootView, @ColorRes int darkColor, @ColorRes int lightColor) {
        View footer = rootView.findViewWithTag(PBI_FOOTER_TAG);
        // Also returns when the footer is missing, since null is not an instance of TextView.
        if (!(footer instanceof TextView)) return;
        int color = Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeDark ? darkColor : lightColor;
        ((TextView) footer).setTextColor(rootView.getContext().getColor(color));
    }
}
