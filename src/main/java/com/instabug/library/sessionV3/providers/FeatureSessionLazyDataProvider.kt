/*
 * Lets a feature answer, per session id, whether its data is ready to send.
 */
package com.instabug.library.sessionV3.providers

/** A feature that tells whether its data for the given core sessions is ready to be sent. */
interface FeatureSessionLazyDataProvider {
    fun isDataReady(sessionIds: List<String>): Map<String, Boolean>
}
