/*
 * Builds the SDK's Room database file from the shared SdkManager's context. It creates the manager
 * first if none exists and fails with IllegalStateException when no context has been set.
 */
package com.belmefen.sdk.internal.persistence

import androidx.room.Room
import com.belmefen.sdk.internal.database.SdkDatabase
import com.belmefen.sdk.internal.notification.SdkManager
import java.util.concurrent.TimeUnit

object DatabaseFactory : () -> SdkDatabase {

  override fun invoke(): SdkDatabase {
    if (SdkManager.instance == null) {
      SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    val context = manager.context ?: throw IllegalStateException("Fernwood has not been initialised. Make sure startEngine() is being called from your Application#onCreate() method")
    val builder = Room.databaseBuilder(context, SdkDatabase::class.java, "st_sdk_db")
    // Room closes the idle database after ten seconds and reopens it on the next access.
    builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
    return builder.build()
  }
}
