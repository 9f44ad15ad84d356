/*
 * Exposes one boolean setting, whether network diagnostics are enabled, backed by a core
 * preference delegate. The getter and setter both go through the same delegate with the same
 * property metadata, so reads return what the last write stored.
 */
package com.instabug.library.networkDiagnostics.configuration;

import com.instabug.anr.configuration.c$$ExternalSyntheticOutline0;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class NetworkDiagnosticsConfigImpl implements NetworkDiagnosticsConfig{

    /**
     * Stored under the key "network_diagnostics_callback" and defaults to true until something
     * sets it.
     */
    private final ReadWriteProperty enabledDelegate = CoreServiceLocator.INSTANCE.corePref("network_diagnostics_callback", Boolean.TRUE);

    @Override
    public boolean getNetworkDiagnosticsEnabled() {
        // The delegate returns an Object, which is cast to Boolean and unboxed to the primitive
        // return value.
        return (Boolean) enabledDelegate.getValue(this, properties[0]);
    }

    @Override
    public void setNetworkDiagnosticsEnabled(boolean isEnabled) {
        enabledDelegate.setValue(this, properties[0], isEnabled);
    }

    // Property metadata passed to the preference delegate
    static final KProperty[] properties = {
            c$$ExternalSyntheticOutline0.m(NetworkDiagnosticsConfigImpl.class,
                    "networkDiagnosticsEnabled",
                    "getNetworkDiagnosticsEnabled()Z")
    };
}
