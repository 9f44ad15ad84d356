/*
 * Every method has a default: the feature is ready and ignores readiness updates. onDataReady
 * forwards to handleReadiness, whose map also allows null items.
 */
package com.instabug.apm.v3_session_data_readiness

/** A feature asked whether its data of some core sessions is ready. */
interface SessionDataReadinessListener {
    fun isReady(): Boolean = true

    fun handleReadiness(readiness: Map<String, SessionDataReadinessItem?>) {}

    fun onDataReady(readiness: Map<String, SessionDataReadinessItem>) = handleReadiness(readiness)
}
