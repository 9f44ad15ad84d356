/*
 * sanitize returns nothing, so an implementation can only act by changing the model it is passed.
 */
package com.instabug.apm.networking.mapping.sessions

import com.instabug.apm.cache.model.SessionCacheModel

/** Fills a feature's part of a session before it is sent, within the feature's limits. */
interface SessionCacheMapper {
    fun sanitize(sessionId: String, sessionCacheModel: SessionCacheModel)
}
