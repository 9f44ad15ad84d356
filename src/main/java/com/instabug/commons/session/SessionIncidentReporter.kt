/*
 * Keeps, per session id, a JSON object of incident type to id arrays, rewritten in full on each
 * report under the instance's lock.
 */
package com.instabug.commons.session

import android.content.Context
import com.instabug.commons.models.Incident
import com.instabug.library.Instabug
import org.json.JSONArray
import org.json.JSONObject

/**
 * Links incidents to the SDK's sessions, in the "instabug_session_incidents" preferences: per
 * session id, each incident type that was watched, with the ids of its incidents (none when the
 * session had no incident of that type).
 */
class SessionIncidentReporter {
    /**
     * Marks the type as watched in the session without adding an id.
     */
    fun report(sessionId: String, type: Incident.Type) = report(sessionId, null, type)

    @Synchronized
    fun report(sessionId: String, incidentId: String?, type: Incident.Type) {
        val prefs = Instabug.getApplicationContext()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return
        val links = JSONObject(prefs.getString(sessionId, null) ?: "{}")
        // report("s1", FatalCrash) stores {"FatalCrash":[]}, and a later report("s1", "c7",
        // FatalCrash) makes it {"FatalCrash":["c7"]}; an id reported twice is stored twice.
        val ids = links.optJSONArray(type.name) ?: JSONArray().also { links.put(type.name, it) }
        incidentId?.let(ids::put)
        prefs.edit().putString(sessionId, links.toString()).apply()
    }

    companion object {
        const val PREFS_NAME = "instabug_session_incidents"
    }
}
