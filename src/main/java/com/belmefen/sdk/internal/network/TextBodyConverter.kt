/*
 * Sends a String request body unchanged as UTF-8 plain text, for the String parameters that
 * ApiConverterFactory sends here.
 */
package com.belmefen.sdk.internal.network

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class TextBodyConverter : Converter<String, RequestBody> {
    override fun convert(value: String): RequestBody {
        return value.toRequestBody(textMediaType)
    }

    companion object {
        /**
         * Parsed once and shared by every conversion.
         */
        private val textMediaType = "text/plain; charset=utf-8".toMediaTypeOrNull()
    }
}
