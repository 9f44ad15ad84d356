/*
 * Sends the installation id of a PostmanInfo as an opt-in request through a retrying pusher, and
 * stops the pusher after the first response it handles. A 202 or 409 saves the PostmanInfo. Any
 * other code is printed and reported to the monitor as a PostTextOptIn event. sendEventWithIds
 * first replaces the installation id with a JSON continuation built from the session id, the
 * device id and the event, then sends it the same way.
 */
package co.ixleza.sdk.postman.optin

import co.ixleza.sdk.BaseResponse
import co.ixleza.sdk.EventSender
import co.ixleza.sdk.GppHeaderEncoder
import co.ixleza.sdk.JsonSerializer
import co.ixleza.sdk.ObserverV2
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.RetryingPusher
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.postman.info.PostmanInfo

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class OptInSender(private val locator: DiContainer) : EventSender {

    // Opt-In Retry Queue
    private val executor: ExecutorService = Executors.newSingleThreadScheduledExecutor()
    val retryQueue = RetryingPusher<String>(1000 * 100, 1000 * 200, 1.5, executor)

    override fun sendEvent(infoService: ObserverV2) {
        val PostmanInfo = infoService as PostmanInfo
        val optInPayload = PostmanInfo.installationId
        // A null or empty id sends nothing and starts no retries.
        if (!optInPayload.isNullOrEmpty()) {
            retryQueue.start({
                locator.requestApi().requestIdFor(optInPayload)
            }, { response: BaseResponse<String>? ->
                if (response?.code == 202 || response?.code == 409) { // The successful return codes
                    PostmanInfo.save()
                } else {
                    println(response?.code)
                    locator.monitor().setCurrentEvent(ProcessEvent.PostTextOptIn(response?.response.toString()))
                }
                // Runs for success and failure alike.
                retryQueue.stop();
            }, {}, {})
        }
    }

    override fun sendEventWithIds(infoService: ObserverV2, event: String, pageViewId: String) {
        val PostmanInfo = infoService as PostmanInfo
        val sessionId = PostmanInfo.sessionId?.value
        // A missing id becomes the literal text "null" in the JSON.
        val sessionIdValue = if (sessionId == null) {
            "null"
        } else {
            "$sessionId"
        }
        val deviceId = PostmanInfo.deviceId?.value
        val deviceIdValue = if (deviceId == null) {
            "null"
        } else {
            "$deviceId"
        }

        val continuationId = JsonSerializer.toJSON(GppHeaderEncoder(sessionIdValue, deviceIdValue, event)).toString()
        // The JSON overwrites the installation id, so sendEvent sends it as the opt-in payload.
        PostmanInfo.setInstallationId(continuationId)
        sendEvent(infoService)
    }
    companion object {
        var instance: OptInSender? = null
    }
}
