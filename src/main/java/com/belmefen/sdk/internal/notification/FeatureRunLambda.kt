package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.events.CustomEvent

/**
 * Does nothing when no eventTracker is set.
 */
internal suspend fun SdkManager.runFeature(feature: CustomEvent) {
    eventTracker?.trackEvent(feature)
}
