/*
 * Marks the given messages as read on the server for this device and refreshes the locally tracked
 * unread count from the reply. The request body has the form {"message_ids": [...]}, built from
 * each message's id. The reply's "unread_count" must be an Int. Otherwise the problem is logged
 * and the stored count is left unchanged.
 */
package com.belmefen.sdk.internal.device

import android.util.Log
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.model.Message
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MarkMessagesReadRequest(@JvmField val messages: List<Message>) : BaseRequest() {
    override suspend fun performRequest() {
        val data: JSONObject =
            JSONObject().apply {
                // A JSONException here is only logged, and only in debug builds. The request is
                // still sent with whatever data holds at that point.
                try {
                    val idsArray =
                        JSONArray().apply {
                            // An empty list sends an empty array, and duplicate messages send
                            // their id more than once.
                            messages.forEach { put(it.id) }
                        }
                    put("message_ids", idsArray)
                } catch (e: JSONException) {
                    if (BuildUtils.DEBUG) {
                        Log.w("PostMessagesMarkAsRead", "Failed convert Messages to JSON: ${e.localizedMessage}")
                    }
                }
            }

        val api = Pack.apiClient()

        val deviceId = resolveDeviceId()
        val resultJson = api.api.markMessagesAsRead(deviceId, data)

        val json = resultJson
        val result =
            try {
                // A missing key makes get throw JSONException, which becomes a failure. A numeric
                // value that is not an Int, such as 3.0, fails the type check below.
                val value = json["unread_count"]
                if (value !is Int) {
                    val kclazz = Int::class

                    val errorMessage =
                        "Requested JSON type \"$kclazz\" for key \"unread_count\" " +
                            "does not match actual \"${value.javaClass.kotlin}\""
                    Log.e("Marigold", errorMessage)
                    Result.failure(IllegalArgumentException(errorMessage))
                } else {
                    Result.success(value)
                }
            } catch (e: JSONException) {
                Result.failure(e)
            }

        // A failure is only logged. performRequest does not throw for a bad count, so the request
        // still counts as successful.
        if (result.isSuccess) {
            MessageStream.setUnreadMessageCount(result.getOrNull() as Int)
        } else {
            Log.w("Marigold", "Unable to update unread Message count.")
        }
    }
}
