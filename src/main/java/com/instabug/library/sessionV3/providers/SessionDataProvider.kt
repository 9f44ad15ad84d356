/*
 * Feature data may join a session only while SessionManager reports a running one.
 */
package com.instabug.library.sessionV3.providers

import com.instabug.library.sessionV3.manager.SessionManager

/** Whether a feature's data can go with a session now: one is running. */
internal object SessionDataProvider {
    val isSessionDataAvailable: Boolean
        get() = SessionManager.currentSession != null
}
