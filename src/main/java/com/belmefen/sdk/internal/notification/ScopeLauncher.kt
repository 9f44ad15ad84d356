package com.belmefen.sdk.internal.notification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the tracker's two background coroutines in a given scope.
 */
internal class ScopeLauncher(private val tracker: ActivityTracker) {
  
  /**
   * Launch both coroutines.
   * Caller provides the scope.
   */
  fun launch(scope: CoroutineScope) {
    // The two checks run as separate coroutines, so one suspending or failing does not hold up the
    // other within the scope's rules.
    scope.launch { checkDeviceState(tracker) }
    scope.launch { checkNotificationState(tracker) }
  }
}
