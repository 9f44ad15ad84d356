/*
 * Holds the process-wide list of invocation events, starting as shake alone. Setting replaces the
 * whole list with a fresh copy of the arguments, and the volatile field publishes it to other
 * threads. The getter hands out the live list itself.
 */
package com.instabug.bug.invocation;

import com.instabug.library.invocation.InstabugInvocationEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the user can open bug reporting; shaking the device by default.
 */
public class InvocationManager {

    private static final InvocationManager INSTANCE = new InvocationManager();
    private volatile List<InstabugInvocationEvent> currentInvocationEvents =
            new ArrayList<>(Arrays.asList(InstabugInvocationEvent.SHAKE));

    public static InvocationManager getInstance() {
        return INSTANCE;
    }

    public List<InstabugInvocationEvent> getCurrentInvocationEvents() {
        return currentInvocationEvents;
    }

    public void setInstabugInvocationEvents(InstabugInvocationEvent... events) {
        // Passing no events leaves an empty list.
        currentInvocationEvents = new ArrayList<>(Arrays.asList(events));
    }
}
