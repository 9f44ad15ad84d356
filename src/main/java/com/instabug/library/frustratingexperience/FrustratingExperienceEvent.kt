package com.instabug.library.frustratingexperience

/**
 * What the core tells the bug reporter about a frustrating experience (a rage click, a force
 * restart, ...), by the id the core gave it.
 */
sealed class FrustratingExperienceEvent(val internalId: Long) {
    /** Found; [type] is its kind. */
    class Detected(internalId: Long, val type: Int) : FrustratingExperienceEvent(internalId)

    /** Sent to the server, which named it [externalId]. */
    class Synced(internalId: Long, val externalId: String?) : FrustratingExperienceEvent(internalId)

    /** A bug report about it was saved. */
    class BugReportSaved(internalId: Long) : FrustratingExperienceEvent(internalId)
}
