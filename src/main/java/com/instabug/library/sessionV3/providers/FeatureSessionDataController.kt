/*
 * Lets a feature hand over its data for a batch of session ids and delete it once sent.
 */
package com.instabug.library.sessionV3.providers

import com.instabug.library.model.v3Session.IBGSessionData

/** A feature's data for the given core sessions, by session id, and its drop once sent. */
interface FeatureSessionDataController {
    fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData>
    fun dropSessionData(sessionsIds: List<String>)
}
