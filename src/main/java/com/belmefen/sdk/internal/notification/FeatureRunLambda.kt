package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.events.CustomEvent

/**
 * Does nothing when no activityTracker is set.
 */
internal suspend fun SdkManager.runFeature(feature: CustomEvent) {
    activityTracker?.dispatchDevice(feature)
}
