/*
 * Declares two Retrofit POST calls that send a prebuilt request body and return the unparsed HTTP
 * response as a coroutine Deferred.
 */
package com.alneto.adyen_sdk.data.api

import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface CheckoutApiService {
    /**
     * The path "." targets the base URL itself, so both calls post to the same endpoint.
     */
    @POST(".")
    fun paymentsAsync(@Body paymentsRequest: RequestBody): Deferred<Response<ResponseBody>>

    @POST(".")
    fun detailsAsync(@Body detailsRequest: RequestBody): Deferred<Response<ResponseBody>>


}
