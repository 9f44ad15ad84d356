package co.ixleza.sdk.postman.pusher.impl

import co.ixleza.sdk.BaseResponse
import co.ixleza.sdk.Dispatcher
import co.ixleza.sdk.EventDto
import co.ixleza.sdk.RequestApi
import co.ixleza.sdk.RetryingPusher
import co.ixleza.sdk.Thresholds
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.di.DiContainer
import java.net.HttpURLConnection

/**
 * EventPusher collects events into [eventsPool] and
 * send theirs to the server.
 */
internal class EventPusher(serviceLocator: DiContainer) : Thresholds(), Dispatcher {

    private val sendingQueue: RetryingPusher<List<String>> =
        RetryingPusher(maxEventCount, maxBatchSize, retryBackoffFactor)
    private val repository: RequestApi? = serviceLocator.requestApi()
    private val eventsPool: LinkedHashSet<EventDto> = LinkedHashSet()
    private var onSuccess: (() -> Unit)? = null
    private var onError: (() -> Unit)? = null
    private var onEventsSent: ((List<String>?) -> Unit)? = null

    override fun start() {
        // Restarting cancels any pending retries and drops every unsent event.
        sendingQueue.stop()
        eventsPool.clear()
    }

    override fun dispatch(
        onError: () -> Unit,
        onEventsSent: (sequenceIds: List<String>?) -> Unit
    ) {
        this.onEventsSent = onEventsSent
        this.onError = onError
    }

    /*
     * Add events to the pusher queue and try to send data.
     */
    override fun dispatchBatch(
        eventBatch: ArrayList<EventDto>,
        onInitialSuccess: () -> Unit,
        onInitialError: () -> Unit
    ) {
        // Only events whose properties hold a "websiteid" other than "0" enter the pool. Since the
        // pool is a LinkedHashSet, an event equal to one already pooled is not added twice and
        // insertion order is kept.
        eventsPool.addAll(eventBatch.filter {
            it.properties?.containsKey("websiteid") == true && it.properties?.get("websiteid") != "0"
        })
        sendPending(onInitialSuccess, onInitialError)
    }

    /*
     * Send all events from the pool. After a successful send the remaining events are sent too.
     */
    private fun sendPending(onInitialSuccess: () -> Unit, onInitialError: () -> Unit) {
        if (eventsPool.isEmpty()) {
            onInitialError()
            WdkLogger.LogWriter.logInfo("Pusher's events pool is empty")
            return
        }

        // A send already in flight keeps the pool; the new events are picked up by the running
        // loop's next round, so they are handed on, and that loop still reports to its own caller.
        if (sendingQueue.isRunning()) {
            onInitialSuccess()
            WdkLogger.LogWriter.logInfo("Pusher is busy.")
            return
        }
        onSuccess = onInitialSuccess

        // When the pool is empty at send time, an HTTP 200 with a null body is reported instead of
        // making a request.
        sendingQueue.start(task = {
            if (eventsPool.isEmpty()) BaseResponse(
                response = null, code = HttpURLConnection.HTTP_OK
            )
             else repository?.requestIds(synchronized(this) { eventsPool.toMutableList() })
        },
            onFinalSuccess = {
                if (it?.code == HttpURLConnection.HTTP_OK) {
                    // Marked as sent before they leave the pool, under the lock the Postman reads
                    // the keeper with, so a read finds them either still pooled or already marked.
                    synchronized(this) {
                        onEventsSent?.invoke(it.response)
                        it.response?.forEach { sequenceId ->
                            val event = eventsPool.find {
                                sequenceId == it.properties?.get("sequenceid")
                            }

                            // Ids with no matching event in the pool are ignored.
                            if (event != null) eventsPool.remove(event) else {}
                        }
                    }

                    val sequenceIdsAsString = it.response?.joinToString()
                    sequenceIdsAsString?.let { sequenceIds ->
                        WdkLogger.LogWriter.logInfo("Success! Events with id's {$sequenceIds} were sent")
                    }

                    // There are events not sent. Continue sending...
                    onSuccess?.let io@{ onInitSuccess ->
                        onSuccess = null // prevent duplicate calls

                        onInitSuccess() // proceed with user logic
                    }.run {
                        // This runs whether or not onSuccess was set, so sending repeats until the
                        // pool is empty, at which point sendPending reports through its empty
                        // no-op error callback.
                        sendPending({}, {})
                    }
                }
            },
            onError = {
                onError?.invoke()
            },
            onInitialError = {
                onSuccess = null // prevent duplicate calls

                onInitialError()
            }
        )
    }
}
