/*
 * Declares the Retrofit endpoints for devices, locations, vars, sessions, purchases and messages,
 * each keyed by a device id put into the path, except getHtmlFromUrl. Every method is a suspend
 * function, so calls must run inside a coroutine. JSONObject and String bodies and results need
 * converters for those types, such as the ones ApiConverterFactory returns, on the Retrofit
 * instance that creates this service. registerDevice and updateVars return Response<Unit>, so
 * callers check the status code without parsing a body.
 */
package com.belmefen.sdk.internal.network

import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ApiService {

    // Devices API
    @POST("/v7/devices.json")
    suspend fun createDevice(@Body json: JSONObject): JSONObject

    /**
     * A leading slash resolves against the host of the base URL and drops any path the base URL
     * has.
     */
    @GET("/v7/devices/{id}.json")
    suspend fun getDevice(@Path("id") deviceId: String): JSONObject

    @POST("/v7/devices/{id}/registration")
    suspend fun registerDevice(@Path("id") deviceId: String, @Body json: JSONObject): Response<Unit>

    @PATCH("/v7/devices/{id}.json")
    suspend fun updateDevice(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject

    // Location API
    @POST("/v7/devices/{id}/locations.json")
    suspend fun updateLocation(
        @Path("id") deviceId: String,
        @Body locationJson: JSONObject
    ): JSONObject

    // Vars API
    @GET("/v7/devices/{id}/vars")
    suspend fun getVars(@Path("id") deviceId: String): JSONObject

    @PATCH("/v7/devices/{id}/vars")
    suspend fun updateVars(@Path("id") deviceId: String, @Body varsJson: JSONObject): Response<Unit>

    // Sessions API
    @POST("/v7/devices/{id}/sessions.json")
    suspend fun createSession(
        @Path("id") deviceId: String,
        @Body json: JSONObject,
    ): JSONObject

    @PATCH("/v7/devices/{id}/purchase")
    suspend fun recordPurchase(
        @Path("id") deviceId: String,
        @Body purchaseJson: JSONObject
    ): JSONObject

    // Messages API
    @GET("/v7/devices/{id}/messages/in_app_message.json")
    suspend fun getInAppMessage(@Path("id") deviceId: String): JSONObject

    @GET("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun getMessage(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): JSONObject

    @POST("/v7/devices/{id}/messages/mark_as_read.json")
    suspend fun markMessagesAsRead(
        @Path("id") deviceId: String,
        @Body messagesJson: JSONObject
    ): JSONObject

    // html content

    @GET("/v7/devices/{id}/messages/{messageId}.html")
    @Headers("Accept: text/html")
    suspend fun getMessageHtml(@Path("id") deviceId: String, @Path("messageId") messageId: String) :
            String


    @GET
    @Headers("Accept: text/html")
    suspend fun getHtmlFromUrl(@Url url: String): String?
}
