/*
 * Namespace for the enum of commands sent to the screen recording; the enum has one value.
 */
package com.instabug.library.internal.video;

/** What the auto screen recording is told to do. */
public class ScreenRecordingServiceAction {

    public enum CustomeActions {
        /** Stop the recording, trimmed, and keep it. */
        STOP_TRIM_KEEP
    }
}
