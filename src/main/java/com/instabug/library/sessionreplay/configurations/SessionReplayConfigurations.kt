/*
 * Exposes each switch as a no-argument Boolean method, so monitoring can test them one by one; the
 * repro screenshots switch has a descriptive name instead of a code.
 */
package com.instabug.library.sessionreplay.configurations

/** Session replay's switches by their monitoring codes; each one that is off is logged by its code. */
interface SessionReplayConfigurations {
    fun option511(): Boolean
    fun option512(): Boolean
    fun option521(): Boolean
    fun option522(): Boolean
    fun option531(): Boolean
    fun option532(): Boolean
    fun option541(): Boolean
    fun isReproScreenshotsAvailable(): Boolean
    fun option543(): Boolean
}
