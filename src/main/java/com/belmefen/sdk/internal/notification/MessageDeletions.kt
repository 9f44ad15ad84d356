package com.belmefen.sdk.internal.notification

// Deletes stored rows by id.
object MessageDeletions {

    /**
     * Deletes the given ids through the custom event DAO.
     */
    suspend fun deleteMessages(messageIds: List<Double>) {
        // Both deletions resolve the database through the shared instance on every call.
        val _db = SdkManager.sharedInstance().databaseProvider.database
        // Ids are passed as Double, matching the DAO's id type.
        _db.customEventDao().deleteByIds(messageIds)
    }

    /**
     * Deletes the given ids through the session event DAO.
     */
    suspend fun deleteEvents(eventIds: List<Double>) {
        val _db = SdkManager.sharedInstance().databaseProvider.database
        _db.sessionEventDao().deleteByIds(eventIds)
    }

}
