/*
 * Suspends the caller until each job in pendingJobs has finished.
 */
package com.belmefen.sdk.internal.notification

internal suspend fun SdkManager.joinPendingJobs() {
    for (job in pendingJobs) {
        job.join()
    }
}
