/*
 * One shared bus for screen-recording service actions. It adds nothing to IBGEventBus, so posting
 * and subscribing work as they do there.
 */
package com.instabug.library.core.eventbus;

import com.instabug.library.core.eventbus.instabugeventbus.IBGEventBus;
import com.instabug.library.internal.video.ScreenRecordingServiceAction;

/** Bus of the actions for the auto screen recording. */
public class AutoScreenRecordingEventBus extends IBGEventBus<ScreenRecordingServiceAction.CustomeActions> {

    private static final AutoScreenRecordingEventBus INSTANCE = new AutoScreenRecordingEventBus();

    public static AutoScreenRecordingEventBus getInstance() {
        return INSTANCE;
    }
}
