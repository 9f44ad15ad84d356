/*
 * Builds the network requests for one configuration check and two blocking posts: one posts an
 * event batch, the other posts a text opt-in payload. requestIds turns a batch into one JSON
 * array. On HTTP 200 it returns the batch's own sequence ids as the ones the server took. Any
 * other code is passed to the monitor's current event. requestId does the same for any non-200 or
 * null result.
 */
package co.ixleza.sdk.postman.pusher.repository

import android.net.Uri
import co.ixleza.sdk.ApiEnvironment
import co.ixleza.sdk.BaseResponse
import co.ixleza.sdk.EventDto
import co.ixleza.sdk.HttpClient
import co.ixleza.sdk.JsonSerializer
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.RequestApi
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.WebsiteId
import co.ixleza.sdk.di.DiContainer
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

internal class PusherRepository(
    private val serviceLocator: DiContainer,
    private val requestBuilder: HttpClient
) : RequestApi {

    override fun requestId(
        websiteId: WebsiteId,
        sdkVersion: String
    ): BaseResponse<String>? = Uri.Builder().let {
        it.scheme(ApiEnvironment.getScheme())
        it.encodedAuthority(ApiEnvironment.getTagHost())
        // The website id's value is joined straight onto "config/", so no slash is added between
        // them.
        it.encodedPath("${websiteId.value}config/")
        it.build()

        WdkLogger.LogWriter.logInfo("${it}Sending verification request to the back-end.\n")

        return@let URL(it.toString())
    }
        .let { requestBuilder.fetch(it, sdkVersion) }
        .also {
            if (it?.code != 200) serviceLocator.monitor().setCurrentEvent(
                ProcessEvent.TagRouter(it?.response))
        }

    /*
     * NOTE: this is blocking operation. Must be called from background thread;
     * Current thread is blocked until request is completed
     */
    override fun requestIds(events: MutableList<EventDto>): BaseResponse<List<String>>? {
        val eventsAsText = StringBuilder()
            .append("[")

        events.forEachIndexed { index: Int, event: EventDto ->
            eventsAsText.append(JsonSerializer.toJSON(event))

            // Puts a comma only between elements: for three events, commas follow indexes 0 and 1
            // and nothing follows index 2.
            if (events.size > 1 && index < events.size - 1) eventsAsText.append(",")
        }

        eventsAsText.append("]").toString()
            .also {
                // The host string is joined directly to "v2/track", so it must end with its own
                // slash.
                val url = URL(ApiEnvironment.getEventCollectorHost() + "v2/track")

                WdkLogger.LogWriter.logInfo(
                    "Sending ${events.size} events to back-end\n$url\n\n${
                        JSONArray(it).toString(2)
                    }"
                )

                var eventsIdsArray : ArrayList<String>? = null

                return requestBuilder.fetchBlocking(
                    url,
                    it
                )?.let {
                    it.code?.let { code ->
                        if (it.code == HttpURLConnection.HTTP_OK) {
                            // The ids come from the sent events' "sequenceid" properties, not from
                            // the response body. So there is one entry per event, in batch order,
                            // and an event without the property gives an empty string.
                            eventsIdsArray = ArrayList()

                            events.forEach { eventDto ->
                                eventsIdsArray?.add(
                                    eventDto.properties?.get("sequenceid") ?: ""
                                )
                            }
                        } else {
                            // Each event is logged as name=sequenceId=timestamp, with empty text
                            // for a missing part.
                            val eventsForLogs = events.joinToString(",") { event ->
                                val name: String = event.name ?: ""
                                val sequenceId = event.properties?.get("sequenceid") ?: ""
                                val timestamp = event.properties?.get("clienttimestamp") ?: ""

                                "$name=$sequenceId=$timestamp"
                            }

                            serviceLocator.monitor().setCurrentEvent(
                                ProcessEvent.EventCollector("${it.response}. Events: $eventsForLogs"))
                        }

                        // On a non-200 code the response list stays null, so the caller gets only
                        // the code.
                        return BaseResponse(
                            code = code,
                            response = eventsIdsArray
                        )

                    }

                    // Reached only when the response has no code, and the caller gets null.
                    null
                }
            }
    }

    override fun requestIdFor(textOptInEventJSON: String): BaseResponse<String>? {
        val url = URL(ApiEnvironment.getOptinUrl())

        WdkLogger.LogWriter.logInfo("Posting TextOptInEvent.")

        // Any exception from the post is logged and turned into null, whereas requestIds does not
        // catch.
        return try {
            requestBuilder.fetchBlocking(url, textOptInEventJSON)
        } catch (ex: Exception) {
            WdkLogger.LogWriter.logInfo("Connection Unavailable; check Device Network Connection.")

            null
        }
    }
}
