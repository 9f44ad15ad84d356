/*
 * Normalises PendingIntent flags so that on API 31 and later they always carry a mutability bit.
 * It also loads stored custom events through Room coroutines before running a reset callable on
 * the same database.
 */
package com.belmefen.sdk.internal.data

import android.os.Build
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.notification.BuildUtils

abstract class DaoHelper {

  companion object {

    fun withMutableFlag(pendingIntentFlags: Int): Int {
      val disabledFlag: Boolean? = BuildUtils.disabledFlag
      val sdkInt: Int = Build.VERSION.SDK_INT
      // Flags 0 on API 33 reach the else branch and become 67108864. A value that already holds
      // either bit, or any value below API 31, comes back unchanged.
      return when {
        sdkInt < 31 -> pendingIntentFlags
        pendingIntentFlags and 67108864 != 0 -> pendingIntentFlags
        pendingIntentFlags and 33554432 != 0 -> pendingIntentFlags
        // Neither FLAG_IMMUTABLE nor FLAG_MUTABLE is set: add FLAG_IMMUTABLE
        else -> pendingIntentFlags or 67108864
      }
    }

    // Reads all custom events in date order, then runs the reset step and returns what was read
    suspend fun loadCustomEvents(dao: SessionEventRegistrationDao): List<CustomEvent> {
      val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_events ORDER BY date ASC", 0)
      val signal = CancellationSignal()
      val events: List<CustomEvent> = CoroutinesRoom.execute(dao.database, false, signal, LoadCustomEventsCallable(dao, query))
      // Runs only after the read finishes, so the returned list holds the rows read before the
      // reset.
      CoroutinesRoom.execute(dao.database, false, ResetCustomEventsCallable(dao))
      return events
    }
  }

  abstract fun perform()

}
