/*
 * @Url makes Retrofit use the given URL in place of its base URL; the caller reads and closes the
 * raw body.
 */
package com.belmefen.sdk.internal.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/** Fetches an image by its full URL. */
internal interface ImageApi {
    @GET
    suspend fun getImage(@Url url: String): ResponseBody
}
