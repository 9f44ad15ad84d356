/*
 * Implementers supply only the flag's getter and setter; the default isEnabled just returns the
 * getter's value.
 */
package com.instabug.library.networkDiagnostics.configuration;

/** Whether the SDK counts its requests for the app's network diagnostics callback. */
public interface NetworkDiagnosticsConfig {
    boolean getNetworkDiagnosticsEnabled();

    void setNetworkDiagnosticsEnabled(boolean isEnabled);

    default boolean isEnabled() {
        return getNetworkDiagnosticsEnabled();
    }
}
