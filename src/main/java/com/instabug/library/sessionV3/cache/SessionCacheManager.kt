/*
 * Builds the list from the core's running session alone, so it is empty when none is running and
 * never longer than one.
 */
package com.instabug.library.sessionV3.cache

import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionDTO

/** The SDK's sessions that are still kept: the core keeps the running one, and none after its end. */
class SessionCacheManager {
    fun getSessions(): List<SessionDTO> = listOfNotNull(InstabugCore.getRunningSession())
}
