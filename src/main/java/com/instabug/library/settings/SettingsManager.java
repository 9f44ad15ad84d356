/*
 * Stores SDK settings in the private shared preferences named "instabug", through one lazily built
 * singleton. Every read and write fetches the preferences from the application context first.
 * Before a context exists, writes are silently dropped and reads return the defaults: null, -1, 2,
 * true or false depending on the key. All writes go through edit, which uses the typed put for
 * Integer, Long and Boolean, stores anything else as a string, and removes the key on null. Repro
 * modes round-trip as a JSON object with string keys.
 */
package com.instabug.library.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.visualusersteps.ReproConfigurations;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The SDK's settings, kept in the "instabug" shared preferences. */
public class SettingsManager {

    public static final String PREFS_NAME = "instabug";

    private static final String KEY_APP_TOKEN = "ib_app_token";
    private static final String KEY_PRIMARY_COLOR = "ib_primary_color";
    private static final String KEY_THEME = "ib_color_theme";
    private static final String KEY_LAST_APP_VERSION = "ib_last_app_version";
    private static final String KEY_FIRST_SEEN = "ib_first_seen";
    private static final String KEY_CAPTURE_DIALOG = "ib_should_capture_dialog";
    private static final String KEY_CRASHED_SESSION = "ib_crashed_session";
    private static final String KEY_SCREEN_RECORDED = "ib_screen_currently_recorded";
    private static final String KEY_MEDIA_PROJECTION = "ib_screenshot_by_media_projection";
    private static final String KEY_AUTO_ONBOARDING = "ib_auto_show_onboarding";
    private static final String KEY_REPRO_MODES = "ib_repro_modes";
    private static final String KEY_CURRENT_PLATFORM = "ib_current_platform";

    private static volatile SettingsManager instance;

    /**
     * The unlocked check keeps later calls lock-free. The second check inside the lock stops two
     * threads that both saw null from building two instances. Volatile makes the finished object
     * visible to every thread.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) instance = new SettingsManager();
            }
        }
        return instance;
    }

    @Nullable
    private SharedPreferences prefs() {
        Context context = Instabug.getApplicationContext();
        // Fetched on every call rather than cached, so it starts working once the context appears
        // and returns null until then; MODE_PRIVATE keeps the file to this app.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void edit(String key, @Nullable Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        // Null removes the key, so a later read gets the default again; for example,
        // setAppToken(null) makes getEarlyAppToken return null.
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after the call sees the new value.
        editor.apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    @Nullable
    private String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** The app token the SDK was started with; kept so that an early crash can be sent before the next start. */
    @Nullable
    public String getEarlyAppToken() {
        return getString(KEY_APP_TOKEN);
    }

    public void setAppToken(@Nullable String token) {
        edit(KEY_APP_TOKEN, token);
    }

    /** The platform the SDK was started from (2 = Android), kept like the token. */
    public int getEarlyCurrentPlatform() {
        SharedPreferences prefs = prefs();
        // A missing context and a missing key both give the same default.
        return prefs == null ? 2 : prefs.getInt(KEY_CURRENT_PLATFORM, 2);
    }

    public void setCurrentPlatform(int platform) {
        edit(KEY_CURRENT_PLATFORM, platform);
    }

    /** The primary color, or -1 when none was set. */
    public int getPrimaryColor() {
        SharedPreferences prefs = prefs();
        return prefs == null ? -1 : prefs.getInt(KEY_PRIMARY_COLOR, -1);
    }

    public void setPrimaryColor(int color) {
        edit(KEY_PRIMARY_COLOR, color);
    }

    public InstabugColorTheme getTheme() {
        String theme = getString(KEY_THEME);
        // setTheme stores the enum constant's name and valueOf turns it back; with nothing stored,
        // the theme is light.
        return theme == null ? InstabugColorTheme.InstabugColorThemeLight : InstabugColorTheme.valueOf(theme);
    }

    public void setTheme(InstabugColorTheme theme) {
        edit(KEY_THEME, theme.name());
    }

    @Nullable
    public String getLastAppVersion() {
        return getString(KEY_LAST_APP_VERSION);
    }

    public void setLastAppVersion(@Nullable String version) {
        edit(KEY_LAST_APP_VERSION, version);
    }

    public long getFirstSeen() {
        SharedPreferences prefs = prefs();
        // -1 means either no first-seen time is stored or there is no context yet.
        return prefs == null ? -1 : prefs.getLong(KEY_FIRST_SEEN, -1);
    }

    public void setFirstSeen(long firstSeen) {
        edit(KEY_FIRST_SEEN, firstSeen);
    }

    public boolean getShouldCaptureDialog() {
        // Defaults to true, so dialogs are captured unless capture is turned off.
        return getBoolean(KEY_CAPTURE_DIALOG, true);
    }

    public void setShouldCaptureDialog(boolean capture) {
        edit(KEY_CAPTURE_DIALOG, capture);
    }

    public boolean isCrashedSession() {
        return getBoolean(KEY_CRASHED_SESSION, false);
    }

    public void setCrashedSession(boolean crashed) {
        edit(KEY_CRASHED_SESSION, crashed);
    }

    public boolean isScreenCurrentlyRecorded() {
        return getBoolean(KEY_SCREEN_RECORDED, false);
    }

    public boolean isScreenshotByMediaProjectionEnabled() {
        return getBoolean(KEY_MEDIA_PROJECTION, false);
    }

    public boolean shouldAutoShowOnboarding() {
        return getBoolean(KEY_AUTO_ONBOARDING, true);
    }

    public void setShouldAutoShowOnboarding(boolean show) {
        edit(KEY_AUTO_ONBOARDING, show);
    }

    /** The repro modes last received, or null when none were. */
    @Nullable
    public ReproConfigurations getReproConfigurations() {
        String json = getString(KEY_REPRO_MODES);
        // With nothing stored the result is null, not an empty configuration.
        if (json == null) return null;
        try {
            JSONObject object = new JSONObject(json);
            Map<Integer, Integer> modes = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys come back as strings, so each one is parsed to an Integer: stored {"1":2}
                // gives the map 1 → 2.
                modes.put(Integer.parseInt(key), object.getInt(key));
            }
            return new ReproConfigurations(modes);
        } catch (JSONException | NumberFormatException e) {
            // Malformed JSON or one non-numeric key discards the whole value, and the result is no
            // configuration.
            return null;
        }
    }

    public void setReproConfigurations(Map<Integer, Integer> modes) {
        // JSON keys must be strings, so each Integer key goes through String.valueOf; the map
        // {1=2} is saved as {"1":2}.
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Integer, Integer> mode : modes.entrySet()) {
                object.put(String.valueOf(mode.getKey()), mode.getValue());
            }
        } catch (JSONException ignored) {
            // keys are plain numbers
        }
        // The whole map replaces what was stored; an empty map saves {} and reads back as an empty
        // configuration, not null.
        edit(KEY_REPRO_MODES, object.toString());
    }
}
