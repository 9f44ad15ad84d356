/*
 * Keeps the v3 sessions switch in a core preference that starts true.
 */
package com.instabug.library.sessionV3.configurations

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import org.json.JSONObject

/** The v3 sessions' settings, from the features response (`"sessions": {"enabled"}`, on unless it says false). */
internal class SessionConfigurations {
    var isSessionEnabled: Boolean by CoreServiceLocator.corePref("ibg_v3_sessions_enabled", true)

    fun handle(features: JSONObject) {
        // Unlike the rating settings, a missing "sessions" object or "enabled" key leaves sessions
        // on; only a false value turns them off.
        isSessionEnabled = features.optJSONObject("sessions")?.optBoolean("enabled", true) ?: true
    }
}
