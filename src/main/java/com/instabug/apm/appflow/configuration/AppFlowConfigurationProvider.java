/*
 * Narrow read-only view that exposes only the per-session flow cap.
 */
package com.instabug.apm.appflow.configuration;

public interface AppFlowConfigurationProvider {
    /** How many flows a session may send. */
    int getMaxCrossedOps();
}
