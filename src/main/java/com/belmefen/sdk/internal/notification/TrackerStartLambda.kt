package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.events.SessionEvent

// Forwards an event to the SDK's session tracker, if one is set.
class TrackerStartLambda(private val sdk: SdkManager, private val event: SessionEvent) {
    suspend operator fun invoke() {
        // Does nothing when no session tracker is set.
        sdk.activityTracker?.dispatchEvent(event)
    }
}
