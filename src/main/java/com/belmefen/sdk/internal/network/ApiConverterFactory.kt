/*
 * Supplies Retrofit converters chosen by declared type: JSONObject and JSONArray request bodies go
 * through JsonBodyConverter and String bodies through TextBodyConverter. Responses of those three
 * types are converted by `R$style`, `R$dimen` and `R$styleable` instances. Returning null tells
 * Retrofit to ask the next registered factory.
 */
package com.belmefen.sdk.internal.network

import androidx.cardview.`R$dimen`
import androidx.cardview.`R$style`
import androidx.cardview.`R$styleable`
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class ApiConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>?,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Matching uses Type equality, so only these exact classes match; a subclass or
        // parameterized type gets null.
        return when (type) {
            JSONObject::class.java, JSONArray::class.java -> JsonBodyConverter()
            String::class.java -> TextBodyConverter()
            else -> null
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? {
        return when (type) {
            JSONObject::class.java -> `R$style`()
            JSONArray::class.java -> `R$dimen`()
            String::class.java -> `R$styleable`()
            else -> null
        }
    }
}
