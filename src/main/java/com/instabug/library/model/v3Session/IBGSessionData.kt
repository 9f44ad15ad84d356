package com.instabug.library.model.v3Session

import org.json.JSONObject

/** A feature's data for one session, under the feature's key. */
data class IBGSessionData(val featureKey: String, val featureData: JSONObject)
