/*
 * NetworkManager calls onRequestSucceeded for each 200–299 answer and onRequestFailed for any
 * other code or a thrown error.
 */
package com.instabug.library.networkDiagnostics.manager

import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsCallback

interface NetworkDiagnosticsManager {
    fun start()
    fun onRequestSucceeded()
    fun onRequestFailed()
    fun clearCache()
    fun deliverDiagnostics(callback: NetworkDiagnosticsCallback)
}
