/*
 * Callers get the listener through SessionControlServiceLocator, which returns
 * ManualSessionControl.instance instead of building a new object on each call.
 */
package com.instabug.library.sessioncontroller

import org.json.JSONObject

/** Whether the app controls the SDK's sessions itself, as the backend's settings say. */
interface SessionControlListener {
    fun isControlSessionManually(): Boolean
    fun updateFromSettings(settings: JSONObject?)
}

internal object SessionControlServiceLocator {
    fun getSessionControlListener(): SessionControlListener = ManualSessionControl.instance
}
