/*
 * Keeps three millisecond timestamps in shared preferences behind one process-wide instance. The
 * limit is a stored end time compared with the clock, counted from the last recorded request
 * start.
 */
package com.instabug.crash.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.instabug.library.Instabug;
import com.instabug.library.util.TimeUtils;

/** The crash settings, kept in the "instabug_crash" preferences. */
public class CrashSettings implements CrashRateLimitSettings {

    private static final String KEY_LIMITED_UNTIL = "crashes_limited_until";
    private static final String KEY_LAST_STARTED = "crashes_last_request_started_at";
    private static final String KEY_LAST_COMPLETED = "crashes_last_request_completed_at";

    private static final CrashSettings INSTANCE = new CrashSettings();

    public static CrashSettings getInstance() {
        return INSTANCE;
    }

    @Nullable
    private SharedPreferences prefs() {
        Context context = Instabug.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("instabug_crash", Context.MODE_PRIVATE);
    }

    private long get(String key) {
        SharedPreferences prefs = prefs();
        // Gives 0 without a context or a stored value, which isRateLimited reads as not limited.
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    private void set(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    @Override
    public boolean isRateLimited() {
        // Limited while now is before the stored end; from the end time itself on, no longer
        // limited.
        return TimeUtils.currentTimeMillis() < get(KEY_LIMITED_UNTIL);
    }

    /** Limited for the period from when the refused request started (or from now). */
    @Override
    public void setLimitedUntil(int periodSeconds) {
        long startedAt = get(KEY_LAST_STARTED);
        // A request started at 1,000,000 ms with a period of 60 gives a limit until 1,060,000 ms,
        // and a start of 0 counts from now. The long 1000L keeps the product from overflowing int.
        long from = startedAt > 0 ? startedAt : TimeUtils.currentTimeMillis();
        set(KEY_LIMITED_UNTIL, from + periodSeconds * 1000L);
    }

    @Override
    public void setLastRequestStartedAt(long time) {
        set(KEY_LAST_STARTED, time);
    }

    public long getLastRequestCompletedAt() {
        return get(KEY_LAST_COMPLETED);
    }

    @Override
    public void setLastRequestCompletedAt(long time) {
        set(KEY_LAST_COMPLETED, time);
    }
}
