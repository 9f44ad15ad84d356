/*
 * Offers one shared instance whose start posts one more task to the queue keyed bug-sync. The only
 * shown work of that task is a debug log line.
 */
package com.instabug.bug.network;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

/**
 * Starts syncing the saved bug reports with the server. The uploader itself is not part of this
 * tree: a start is queued on the bug module's ordered IO queue and logged.
 */
public class BugSyncManager {

    private static final BugSyncManager INSTANCE = new BugSyncManager();

    public static BugSyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        PoolProvider.postOrderedIOTask("bug-sync", () -> {
            InstabugSDKLogger.d("IBG-BR", "bug reports sync started");
        });
    }
}
