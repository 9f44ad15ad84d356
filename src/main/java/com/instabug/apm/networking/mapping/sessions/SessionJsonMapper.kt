/*
 * map returns nothing, so a mapper's output is whatever it adds to the passed sessionJsonObject.
 */
package com.instabug.apm.networking.mapping.sessions

import com.instabug.apm.cache.model.SessionCacheModel
import org.json.JSONObject

/** Adds a feature's part of a session to the session's JSON payload. */
interface SessionJsonMapper {
    fun map(model: SessionCacheModel, sessionJsonObject: JSONObject)
}
