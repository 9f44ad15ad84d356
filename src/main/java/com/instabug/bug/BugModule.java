/*
 * Keeps one process-wide holder for the bug report in progress. The volatile field makes a newly
 * set report visible to later reads on other threads, with no other locking.
 */
package com.instabug.bug;

import androidx.annotation.Nullable;

import com.instabug.bug.model.Bug;

/**
 * The bug-reporting module: holds the report the user is composing.
 */
public class BugModule {

    private static final BugModule INSTANCE = new BugModule();
    @Nullable
    private volatile Bug currentBug;

    public static BugModule getInstance() {
        return INSTANCE;
    }

    @Nullable
    public Bug getCurrentBug() {
        return currentBug;
    }

    public void setCurrentBug(@Nullable Bug bug) {
        currentBug = bug;
    }
}
