/*
 * Converts compose spans between models and database rows. The mapper writes the name, the spans
 * JSON text and the session id into ContentValues, and the parser reads the name and spans back,
 * leaving the session out.
 */
package com.instabug.apm.compose.compose_spans.model.transform

import android.content.ContentValues
import android.database.Cursor
import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel
import com.instabug.library.map.Mapper
import com.instabug.library.parse.Parser

/** A composable's spans and its session as a row of `apm_compose_spans`. */
internal class ComposeSpansContentValuesMapper : Mapper<Pair<ComposeSpansCacheModel, String>, ContentValues?> {
    override fun map(from: Pair<ComposeSpansCacheModel, String>) = ContentValues().apply {
        put("name", from.first.name)
        put("spans", from.first.spansJsonString)
        put("session_id", from.second)
    }
}

internal class ComposeSpansCursorParser : Parser<Cursor?, List<ComposeSpansCacheModel>?> {
    override fun parse(from: Cursor?): List<ComposeSpansCacheModel>? = from?.let { cursor ->
        buildList {
            // Reads from the cursor's current position, so a cursor that starts before its first
            // row yields every row. An empty cursor gives an empty list, a null cursor gives null,
            // and a missing column throws through getColumnIndexOrThrow.
            while (cursor.moveToNext()) {
                add(ComposeSpansCacheModel(
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("spans"))
                ))
            }
        }
    }
}
