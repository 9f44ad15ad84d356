/*
 * Collects nullable string and long column values and hands out a copy, so later puts leave an
 * earlier copy unchanged.
 */
package com.instabug.library.internal.storage.cache.dbv2

import android.content.ContentValues

/** The values of a row to write. */
class IBGContentValues {
    private val values = ContentValues()

    fun put(key: String, value: String?) = values.put(key, value)

    fun put(key: String, value: Long?) = values.put(key, value)

    fun toContentValues(): ContentValues = ContentValues(values)
}
