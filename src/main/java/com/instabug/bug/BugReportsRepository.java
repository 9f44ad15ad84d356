/*
 * Stores one preferences entry per frustrating experience, keyed by its internal id as a string,
 * with the external id as the value. save writes only bugs that have an internal id,
 * updateExternalId changes only entries already saved, and getExternalId reads one back. Each call
 * fetches the preferences afresh from the application context.
 */
package com.instabug.bug;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.bug.model.Bug;
import com.instabug.library.Instabug;

/**
 * The saved bug reports that came from frustrating experiences, by the experience's internal id,
 * with the external id the server gave the experience ("" until known).
 */
public class BugReportsRepository {

    private static final String PREFS_NAME = "instabug_bug_reports";

    private SharedPreferences prefs() {
        return Instabug.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(Bug bug) {
        if (bug.getFrustratingExperienceInternalId() == null) return;
        String externalId = bug.getFrustratingExperienceExternalId();
        // A null external id is stored as an empty string, so getExternalId returns null only when
        // no entry exists.
        prefs().edit().putString(String.valueOf(bug.getFrustratingExperienceInternalId()),
                externalId == null ? "" : externalId).commit();
    }

    /**
     * Sets the external id of the saved report; false when no report of that experience is saved.
     */
    public boolean updateExternalId(long internalId, String externalId) {
        String key = String.valueOf(internalId);
        if (!prefs().contains(key)) return false;
        return prefs().edit().putString(key, externalId).commit();
    }

    public String getExternalId(long internalId) {
        return prefs().getString(String.valueOf(internalId), null);
    }
}
