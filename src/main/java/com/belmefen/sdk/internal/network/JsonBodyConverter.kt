/*
 * Turns any request value into a body with toString and sends it as UTF-8 JSON. For JSONObject and
 * JSONArray, toString gives compact JSON text.
 */
package com.belmefen.sdk.internal.network

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class JsonBodyConverter : Converter<Any, RequestBody> {
    override fun convert(value: Any): RequestBody {
        val json = value.toString()
        return json.toRequestBody(jsonMediaType)
    }

    companion object {
        private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    }
}
