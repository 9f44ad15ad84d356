/*
 * Reports whether each session's data is ready by handing a map of mutable readiness items to
 * every registered listener, which set the items before their flags are read back; listeners are
 * added and removed through addHandler and removeHandler.
 */
package com.instabug.apm.v3_session_data_readiness

import com.instabug.library.sessionV3.providers.FeatureSessionLazyDataProvider
import java.util.Collections
import java.util.WeakHashMap

class SessionDataReadinessProvider : FeatureSessionLazyDataProvider {
    /**
     * The set is backed by a WeakHashMap, so a handler that nothing else references can drop out
     * without removeHandler being called.
     */
    private val listeners =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<SessionDataReadinessListener, Boolean>()))

    fun addHandler(handler: SessionDataReadinessListener) {
        listeners.add(handler)
    }

    fun removeHandler(handler: SessionDataReadinessListener) {
        listeners.remove(handler)
    }

    // Creates one readiness item per session, lets the registered handlers update them,
    // then reports each session's readiness.
    override fun isDataReady(sessionIds: List<String>): Map<String, Boolean> {
        val readinessMap =
            LinkedHashMap(sessionIds.associateBy({ it }, { SessionDataReadinessItem() }))

        notifyHandlers(readinessMap)
        return readinessMap.mapValues { it.value.isReady }
    }

    private fun notifyHandlers(map: Map<String, SessionDataReadinessItem>) {
        // A synchronizedSet must be locked by hand while iterating; otherwise a concurrent add or
        // remove could break the loop.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onDataReady(map)
            }
        }
    }
}
