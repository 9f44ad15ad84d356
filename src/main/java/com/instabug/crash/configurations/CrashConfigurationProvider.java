/*
 * Declares three read-only boolean switches for the crash features, with no setters.
 */
package com.instabug.crash.configurations;

/** Whether crashes are reported: the backend's switch, and crash reporting as the app set it. */
public interface CrashConfigurationProvider {
    boolean isEnabled();

    boolean isCrashReportingEnabled();

    boolean isMetadataCallbackEnabled();
}
