/*
 * Serializes rating dialog timings into a compact JSON string for session events.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import com.instabug.library.map.Mapper
import org.json.JSONObject

/** Encodes [RatingDialogData] into a JSON string for attaching to session events. */
internal class RatingDialogDataMapper : Mapper<RatingDialogData, String> {

    override fun map(from: RatingDialogData): String {
        val json = JSONObject().apply {
            put("etmus", from.endTimeStampMicros)
            put("dmus", from.dialogDurationMicros)
            // A null keyboard duration drops the "kdmus" key entirely, while zero is still
            // written.
            from.keyboardDurationMicros?.let {
                put("kdmus", it)
            }
        }

        return json.toString()
    }
}
