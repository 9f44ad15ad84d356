/*
 * Runs as a logs collection listener and deletes monitoring span directories that no cached
 * session refers to. It reads the session ids from the session cache and passes the data store a
 * selector that keeps only unmatched directories.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.logscollection.LogsCollectionListener
import com.instabug.library.model.v3Session.SessionDTO
import com.instabug.library.sessionV3.cache.SessionCacheManager
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logVerbose

internal class SessionsGarbageCollector(
    private val sessionCacheManager: SessionCacheManager,
    private val dataStore: DataStore
) : LogsCollectionListener {

    override fun invoke() {
        logDebug("[Monitoring] Garbage collector running...", "IBG-SR")
        val sessionIds = sessionCacheManager.getSessions().map(SessionDTO::id)
        logVerbose("[Monitoring] Found sessions $sessionIds in cache", "IBG-SR")
        // The selector returns old span directories whose spanId is not in sessionIds, so spans
        // that belong to sessions still cached are kept.
        dataStore.delete {
            it.listOldSpanDirectories().filterNot { dir -> sessionIds.contains(dir.spanId) }.also { irrelevantDirs ->
                logVerbose("[Monitoring] Deduced irrelevant directories ${irrelevantDirs.map { it.spanId }}", "IBG-SR")
            }
        }
    }
}
