/*
 * Gives the session layer its monitoring analytics. collectSessionsData reads the stored records
 * for the given ids and maps each one to JSON, and dropSessionData deletes those records from the
 * data store.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.SessionsSelector
import com.instabug.library.map.Mapper
import com.instabug.library.model.v3Session.IBGSessionData
import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import com.instabug.library.util.extenstions.logDebug
import java.util.concurrent.ExecutionException
import org.json.JSONObject

internal class MonitoringSessionDataController(
    private val dataStore: DataStore,
    private val dataMapper: Mapper<SrAnalytics, JSONObject>
) : FeatureSessionDataController {
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData> {
        logDebug("[Monitoring] Collecting session data for sessions $sessionsIds", "IBG-SR")
        // get() blocks until retrieval finishes, which is why InterruptedException and
        // ExecutionException propagate; sessions with a null result are left out.
        return dataStore.retrieve(MonitoringDataAggregator(), SessionsSelector(sessionsIds))
            .get()
            .filterNotNull()
            .associate {
                // Each record is keyed by its own sessionId and wrapped under "sra"; if two
                // records share an id, associate keeps the last one.
                it.sessionId to IBGSessionData("sra", dataMapper.map(it))
            }
    }

    override fun dropSessionData(sessionsIds: List<String>) {
        logDebug("[Monitoring] Dropping session data for sessions $sessionsIds", "IBG-SR")
        dataStore.delete(SessionsSelector(sessionsIds))
    }
}
