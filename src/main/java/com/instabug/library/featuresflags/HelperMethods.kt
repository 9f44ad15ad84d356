/*
 * Formats one flag by wrapping it in a one-element JSONArray and taking the first entry that
 * featuresFlagsAsExperiments returns for it.
 */
package com.instabug.library.featuresflags

import com.instabug.library.featuresflags.mappers.featuresFlagsAsExperiments
import org.json.JSONArray
import org.json.JSONObject

object HelperMethods {
    /** A flag as an experiment entry: "key", or "key -> value" when it has a value. */
    @JvmStatic
    fun formatFeaturesFlagList(flag: JSONObject): String = featuresFlagsAsExperiments(JSONArray().put(flag)).first()
}
