/*
 * Builds one Retrofit service per repository. Its OkHttp interceptor adds the configured headers
 * to every request, and two suspend calls await the deferred responses.
 */
package com.alneto.adyen_sdk.repositories

import com.alneto.adyen_sdk.Endpoints
import com.alneto.adyen_sdk.data.api.CheckoutApiService
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * Posts the GraphQL payments and details requests to the server that the endpoints name, with
 * their default headers. Answers null when no response body comes back.
 */
class PaymentsRepository(endpoints: Endpoints) {

    private val service: CheckoutApiService = Retrofit.Builder()
        .baseUrl(endpoints.serverUrl.trimEnd('/') + "/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // header() replaces any existing value under that name. Null headers add nothing.
            endpoints.defaultRequestHeaders?.forEach { (name, value) -> request.header(name, value) }
            chain.proceed(request.build())
        }.build())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(CheckoutApiService::class.java)

    /**
     * runCatching maps any thrown failure to null. A non-2xx response also gives null, because
     * Retrofit's body() is null then.
     */
    suspend fun paymentsRequestAsync(body: RequestBody): ResponseBody? =
        runCatching { service.paymentsAsync(body).await().body() }.getOrNull()

    suspend fun detailsRequestAsync(body: RequestBody): ResponseBody? =
        runCatching { service.detailsAsync(body).await().body() }.getOrNull()
}
