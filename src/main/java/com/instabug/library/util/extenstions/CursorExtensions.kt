/*
 * Reads cursor columns by name, looking up each column's index on every call.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.internal.storage.cache.dbv2.IBGCursor

fun IBGCursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

fun IBGCursor.getString(column: String): String = getString(getColumnIndexOrThrow(column))
