/*
 * Session features may use app data only once the SDK holds an application context, and this
 * checks for that context.
 */
package com.instabug.library.sessionV3.providers

import com.instabug.library.Instabug

/** Whether the app's data is there for the session features: the SDK was started with the app's context. */
internal object AppDataProvider {
    fun isAvailable(): Boolean = Instabug.getApplicationContext() != null
}
