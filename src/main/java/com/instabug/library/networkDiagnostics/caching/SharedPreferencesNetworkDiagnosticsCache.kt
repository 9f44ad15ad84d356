package com.instabug.library.networkDiagnostics.caching

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapperSerializer
import com.instabug.library.networkDiagnostics.model.RequestCounts

/**
 * Manages the caching mechanism for persisting and retrieving diagnostics wrapper data.
 *
 * This class uses SharedPreferences to providing a simple way to save and load diagnostics wrapper data.
 *
 * @param contextGetterFunction A function to provide the application or activity context for accessing SharedPreferences.
 */
internal class SharedPreferencesNetworkDiagnosticsCache(
    private val contextGetterFunction: () -> Context?,
) : NetworkDiagnosticsCache {
    /**
     * The context is resolved once, at construction. If it is null, saves and clears do nothing
     * and loads return the default wrapper.
     */
    private var sharedPreferences: SharedPreferences? = contextGetterFunction()?.getSharedPreferences(IBG_PREFS_NAME, Context.MODE_PRIVATE)
    private var editor = sharedPreferences?.edit()

    override fun saveDiagnostics(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper) {
        // commit() writes synchronously, so this call blocks its thread until the value is
        // persisted.
        editor?.putString(
            KEY_NET_DIAGNOSTICS_WRAPPER,
            NetworkDiagnosticsWrapperSerializer.serialize(networkDiagnosticsWrapper),
        )?.commit()
    }

    /**
     * Loads diagnostics wrapper data from SharedPreferences.
     * @return If the stored data is missing or invalid, it returns a default instance with no request counts.
     */
    override fun loadDiagnostics(): NetworkDiagnosticsWrapper =
        sharedPreferences?.getString(KEY_NET_DIAGNOSTICS_WRAPPER, "")?.let {
            // A missing key reads as "" and still goes through deserialize. A null result falls
            // back to a wrapper with empty counts.
            NetworkDiagnosticsWrapperSerializer.deserialize(it)
        } ?: NetworkDiagnosticsWrapper(activeCounts = RequestCounts(), dailyCounts = RequestCounts())

    override fun clearDiagnostics() {
        // Only this key is removed; other entries in the shared "instabug" preferences file stay.
        editor?.remove(KEY_NET_DIAGNOSTICS_WRAPPER)?.commit()
    }

    companion object {
        private const val IBG_PREFS_NAME = "instabug"
        private const val KEY_NET_DIAGNOSTICS_WRAPPER = "network_diagnostics_wrapper"
    }
}
