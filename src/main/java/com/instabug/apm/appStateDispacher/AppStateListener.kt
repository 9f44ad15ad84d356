/*
 * Single-method callback that receives each app-state change with its previous state.
 */
package com.instabug.apm.appStateDispacher

fun interface AppStateListener {
    fun onAppStateEvent(events: AppStateEvents)
}
