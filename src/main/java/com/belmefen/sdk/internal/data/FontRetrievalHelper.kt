package com.belmefen.sdk.internal.data

import android.app.PendingIntent
import android.graphics.Typeface
import android.util.Log
import androidx.room.CoroutinesRoom
import com.belmefen.sdk.internal.events.DeviceData
import io.reactivexport.disposables.Disposable
import java.util.concurrent.atomic.AtomicReference

abstract class FontRetrievalHelper {

  companion object {

    /**
     * Does nothing for null. A cancelled intent is logged instead of being thrown to the caller.
     */
    fun sendIntent(pendingIntent: PendingIntent?) {
      if (pendingIntent != null) {
        try {
          pendingIntent.send()
        } catch (canceledException: PendingIntent.CanceledException) {
          Log.e("Fernwood", "PendingIntent cancelled ".plus(canceledException.localizedMessage))
        }
      }
    }


    /**
     * Atomically sets the given field to the provided next value if the field is still empty.
     * If the field already holds a value, next is disposed and, unless the field was disposed,
     * a violation naming the given class is reported.
     *
     * @param field the target field
     * @param next the value to set once, next != null
     * @param been the class named in the reported violation
     * @return true if succeeded, false if the target already contained a non-null Disposable
     * @throws NullPointerException if next is null
     */
    fun setOnce(
      field: AtomicReference<Disposable?>,
      next: Disposable?,
      been: Class<*>
    ): Boolean {
      if (next == null) {
        throw NullPointerException("next is null")
      }
      // current becomes true only when the compareAndSet from null succeeds.
      var current = false
      do {
        if (field.compareAndSet(null, next)) {
          current = true
          break
        }
        // compareAndSet can fail while get() then returns null. In that case the loop retries; it
        // stops once a non-null value is seen.
        val existing = field.get()
        if (existing != null) {
          break
        }
      } while (!current)
      if (!current) {
        // disposed this value, because the `field` already set the first value.
        next?.dispose()
        // A field that was disposed earlier rejects the value quietly. Any other value already in
        // the field is reported as a repeated subscription.
        if (field.get() !== io.reactivexport.internal.disposables.d.DISPOSED) {
          val simpleName = been.name
          io.reactivexport.plugins.a.b(io.reactivexport.exceptions.e("It is not allowed to subscribe with a(n) $simpleName multiple times. " +
            "Please create a fresh instance of $simpleName and subscribe that to the target source instead."))
        }
        return false
      }
      return true
    }

    suspend fun retrieveFonts(deviceDao: DeviceDao, data: DeviceData) {
      // Order matters: the existing device data is reset first, then the new data is saved.
      CoroutinesRoom.execute(deviceDao.database, false, DeviceResetCallable(deviceDao))
      CoroutinesRoom.execute(deviceDao.database, false, DeviceSaveCallable(deviceDao, data))
    }
  }

  abstract fun onFontRetrieved(typeface: Typeface, synchronous: Boolean)

  abstract fun onFontRetrievalFailed(reason: Int)
}
