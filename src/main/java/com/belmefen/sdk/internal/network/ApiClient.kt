package com.belmefen.sdk.internal.network

import android.util.Log
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.notification.SdkManager
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.http.RealInterceptorChain
import retrofit2.Retrofit
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Builds one OkHttp client whose interceptor signs matching requests and turns every non-2xx
 * response into an exception, then exposes a Retrofit service over it.
 */
class ApiClient(val apiKey: String) {

    val api: ApiService

    init {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val realChain = chain as RealInterceptorChain
                val url = realChain.request().url.toString()
                // Only URLs containing Pack.baseUrl get the extra headers and credentials; every other
                // URL passes through unchanged, though the status check below still applies.
                val isCarnivalRequest = url.contains(Pack.baseUrl, false)
                val request: Request = if (isCarnivalRequest) {
                    val builder = chain.request().newBuilder()
                    val body = chain.request().body
                    // An absent tracker or pending value becomes an empty string, and then no
                    // session-hash header is sent.
                    val sessionHash = SdkManager.getInstance().activityTracker?.pendingUpdate?.get() as String?
                        ?: ""
                    // the first 12 characters of the api key are the user name, the rest the password
                    val (username, password) = if (apiKey.isNotEmpty()) {
                        // With a key of 20 characters, the user name is characters 0 to 11 and the
                        // password is the remaining 8.
                        Pair(apiKey.substring(0, 12), apiKey.substring(12))
                    } else {
                        Pair("", "")
                    }
                    // Each request gets the current client time in epoch milliseconds, so it is
                    // read again on every call.
                    val headers = mutableMapOf(
                        "X-Carnival-Api" to "7",
                        "X-Carnival-Platform" to "Android",
                        "X-CLIENT-TIME" to Date().time.toString(),
                        "Authorization" to Credentials.basic(
                            username,
                            password,
                            StandardCharsets.ISO_8859_1
                        )
                    )
                    if (sessionHash.isNotEmpty()) headers["X-CARNIVAL-SESSION-HASH"] = sessionHash
                    // A body of unknown length reports -1, and an empty body reports 0; neither
                    // gets the Accept header.
                    if (body != null && body.contentLength() > 0L) headers["Accept"] =
                        "application/json"
                    // header() replaces any value already set for the same name, so these values
                    // override ones from the request or from annotations.
                    headers.forEach { builder.header(it.key, it.value) }
                    builder.build()
                } else {
                    chain.request()
                }
                val response = chain.proceed(request)
                if (response.isSuccessful) {
                    // The unread count is taken only from matching requests, and only when the
                    // header is present and non-empty.
                    if (isCarnivalRequest) {
                        val unread = response.header("X-CARNIVAL-UNREAD-COUNT")
                        if (!unread.isNullOrEmpty()) MessageStream.setUnreadMessageCount(
                            unread.toInt()
                        )
                    }
                    response
                } else {
                    Log.d(
                        "Marigold",
                        "Request unsuccessful: " + response.code + "  " + response.message
                    )
                    // The error surfaces as an exception from the call, so callers never receive a
                    // failed response, even ones declared as Response<Unit>.
                    throw HttpStatusException(response.code, response.message)
                }
            }
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(Pack.baseUrl)
            .addConverterFactory(ApiConverterFactory())
            .client(okHttpClient)
            .build()

        api = retrofit.create(ApiService::class.java)
    }
}
