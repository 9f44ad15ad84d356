/*
 * Binds a RegistrationEvent to an insert-or-replace statement on registration_events, so a row
 * whose key already exists is overwritten rather than rejected.
 */
package com.belmefen.sdk.internal.data

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.belmefen.sdk.internal.database.SdkDatabase
import com.belmefen.sdk.internal.events.RegistrationEvent

class RegistrationEventInsertAdapter(
  val dao: RegistrationEventDao,
  database: SdkDatabase
) : EntityInsertionAdapter<RegistrationEvent>(database) {

  override fun createQuery() = "INSERT OR REPLACE INTO `registration_events` (`id`,`date`,`user_id`) VALUES (?,?,?)"

  override fun bind(
    statement: SupportSQLiteStatement,
    entity: RegistrationEvent
  ) {
    // Parameter indexes start at 1 and follow the column order in createQuery. The id is stored as
    // bytes and the date as its time value.
    statement.bindBlob(1, convertUUIDToByte(entity.id))
    statement.bindLong(2, entity.date.time)
    val id: String? = entity.user_id
    if (id == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, id)
    }
  }
}
