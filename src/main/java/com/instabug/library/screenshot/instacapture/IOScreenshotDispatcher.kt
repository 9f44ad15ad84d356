package com.instabug.library.screenshot.instacapture

import com.instabug.library.util.threading.PoolProvider

/**
 * Dispatches screenshot requests on the ordered IO pool, so they run one after another
 */
internal object IOScreenshotDispatcher : RequestExecutor {
    override fun submit(request: Request) {
        // All requests share the "screenshot" ordered queue, so a slow capture delays the next
        // one.
        PoolProvider.postOrderedIOTask("screenshot") { runRequest(request) }
    }

    private fun runRequest(request: Request) {
        request.start()
    }
}
