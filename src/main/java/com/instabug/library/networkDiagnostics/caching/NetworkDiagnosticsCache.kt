/*
 * Declares save, load and clear for a single NetworkDiagnosticsWrapper; loadDiagnostics is typed
 * non-null, so implementations return a wrapper even when nothing was saved.
 */
package com.instabug.library.networkDiagnostics.caching

import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper

internal interface NetworkDiagnosticsCache {
    fun saveDiagnostics(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper)
    fun loadDiagnostics(): NetworkDiagnosticsWrapper
    fun clearDiagnostics()
}
