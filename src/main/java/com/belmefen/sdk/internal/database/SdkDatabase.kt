/*
 * Declares the Room database with one accessor per DAO. SdkDatabase_Impl supplies each accessor,
 * creating each DAO once and then reusing it.
 */
package com.belmefen.sdk.internal.database

import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.data.DeviceDao
import com.belmefen.sdk.internal.data.RegistrationEventDao
import com.belmefen.sdk.internal.data.SessionEventDao
import com.belmefen.sdk.internal.data.SessionEventRegistrationDao

abstract class SdkDatabase : RoomDatabase() {
  abstract fun deviceDao(): DeviceDao

  abstract fun sessionEventDao(): SessionEventDao

  abstract fun customEventDao(): SessionEventRegistrationDao

  abstract fun registrationEventDao(): RegistrationEventDao
}
