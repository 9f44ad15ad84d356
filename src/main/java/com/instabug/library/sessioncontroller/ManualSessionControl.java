/*
 * Holds one process-wide flag, persisted as a preference with default false, that says whether
 * sessions are controlled manually. Reads and writes go through a Kotlin delegate, keyed by a
 * static property descriptor. A settings update overwrites the flag. Only when the value changes,
 * it ends a running session on switching to manual, or starts a session and sends a start event on
 * switching back with none running.
 */
package com.instabug.library.sessioncontroller;

import com.instabug.anr.configuration.c$$ExternalSyntheticOutline0;
import com.instabug.library.CoreSessionManager;
import com.instabug.library.core.InstabugCore;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.json.JSONObject;

public final class ManualSessionControl implements SessionControlListener {

    /**
     * The delegate receives this one descriptor, at index 0, on every get and set.
     */
    static final KProperty[] delegatedProperties = {c$$ExternalSyntheticOutline0.m(ManualSessionControl.class,
            "controlSessionManuallyEnabled", "getControlSessionManuallyEnabled()Z")};

    public static final ManualSessionControl instance;

    static {
        instance = new ManualSessionControl();
    }

    private static final ReadWriteProperty controlSessionManuallyDelegate =
            com.instabug.library.sessionV3.di.SessionDependencies.instance.preferenceProperty(
                    "ibg_control_session_manually", Boolean.FALSE);

    private ManualSessionControl() {
    }

    @Override
    public boolean isControlSessionManually() {
        return (Boolean) controlSessionManuallyDelegate.getValue(this, delegatedProperties[0]);
    }

    public void setControlSessionManually(boolean enabled) {
        controlSessionManuallyDelegate.setValue(this, delegatedProperties[0], enabled);
    }

    @Override
    public void updateFromSettings(JSONObject settings) {
        boolean controlManually;
        if (settings != null) {
            // A missing key and null settings both mean automatic control.
            controlManually = settings.optBoolean("control_session_manually", false);
        } else {
            controlManually = false;
        }
        // The old value must be read before the setter overwrites it, or the change checks below
        // would always compare equal values.
        boolean isControlSessionManually = isControlSessionManually();
        setControlSessionManually(controlManually);
        // When the mode flips, end the automatic session or start one again
        if (controlManually != isControlSessionManually && !isControlSessionManually && InstabugCore.getRunningSession() != null) {
            SessionControl.endManualSession();
        } else if (controlManually != isControlSessionManually && isControlSessionManually && InstabugCore.getRunningSession() == null) {
            CoreSessionManager.getInstance().startSession();
            com.instabug.library.sessionV3.manager.SessionV3Manager.instance.handleEvent(
                    new com.instabug.library.model.v3Session.SessionEvent.Start(false, 1, null));
        }
    }
}
