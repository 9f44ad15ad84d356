/*
 * Verifies a website id against a remote endpoint and keeps re-verifying it on a timer. connect
 * stores the id and callback, drops any pending check, and starts a chain on a single-thread
 * scheduler. Each run either fetches a response through a retrying requester or builds a local
 * one. The result is then mapped to a SessionConfig and reported, and the next run is scheduled
 * using the response's ttlInterval. release and onReady restart or cancel that chain by replacing
 * the scheduler.
 */
package co.ixleza.sdk.postman.verification

import co.ixleza.sdk.ApiEnvironment
import co.ixleza.sdk.Emitter
import co.ixleza.sdk.EventModification
import co.ixleza.sdk.Initializer
import co.ixleza.sdk.JsonSerializer
import co.ixleza.sdk.RetryingPusher
import co.ixleza.sdk.SdkVerificationResponse
import co.ixleza.sdk.SessionConfig
import co.ixleza.sdk.Thresholds
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.WebsiteId
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.other.log.LogLevel
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class WebsiteVerifier(
    diContainer: DiContainer
) : Thresholds(), Initializer {

    companion object {
        /**
         * Static slot for one verifier, visible to Java as a plain field; this class never assigns
         * it.
         */
        @JvmField
        var sharedInstance : WebsiteVerifier? = null
    }

    private val diContainer: Emitter = diContainer

    /**
     * Kept by connect so that onReady can restart verification without being given the id again.
     */
    private var currentWebsiteId: WebsiteId? = null
    private var onResult: ((SessionConfig, Set<EventModification>) -> Unit)? = null

    /**
     * A var because shutdownNow leaves an executor unusable, so each reset installs a fresh one.
     */
    private var scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val executor: ExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Last verification outcome, which getSession returns; it stays Unverified until the first run
     * finishes.
     */
    var status: SessionConfig = SessionConfig.Unverified


    /**
     * The retry settings are inherited from Thresholds; requests run on executor, not on
     * scheduler.
     */
    private val requester: RetryingPusher<String> = RetryingPusher<String>(
        maxEventCount,
        maxBatchSize,
        retryBackoffFactor,
        executor
    )

    /**
     * Only cancels work; currentWebsiteId and onResult are kept, so a later onReady after release
     * starts verification again.
     */
    override fun release() {
        scheduler.shutdownNow()
        scheduler = Executors.newSingleThreadScheduledExecutor()
        requester.stop()
    }

    override fun getSession(): SessionConfig = status

    fun scheduleVerification(
        ttl: Long,
        websiteId: WebsiteId,
        onFirstResult: (SessionConfig, Set<EventModification>) -> Unit,
        onSubsequentResult: (SessionConfig, Set<EventModification>) -> Unit
    ) {
        // The task runs after ttl seconds, so a ttl of 0 runs it at once on the scheduler thread.
        scheduler.schedule({
            // Maps the three-valued sdkEnabled: true gives Active, false gives Inactive, and null
            // gives Undefined. It then reports the status with the modifications as a Set, which
            // drops duplicates. It reschedules with onSubsequentResult in both slots, so
            // onFirstResult fires once per chain. For example, a ttlInterval of 900 runs the next
            // check 900 seconds later.
            val onVerificationResult : (SdkVerificationResponse) -> Unit = { verification ->
                status = if (verification.sdkEnabled == true) {
                    WdkLogger.LogWriter.logInfo(
                        "SDK was successfully verified. Website id " + websiteId.value +
                                " is active, events tracking is enabled.",
                        LogLevel.INFO
                    )
                    SessionConfig.Active
                } else if (verification.sdkEnabled == false) {
                    WdkLogger.LogWriter.logWarn(
                        "SDK wasn't successfully verified. Website id " + websiteId.value +
                                " isn't active, events tracking is disabled.",
                        LogLevel.INFO
                    )
                    SessionConfig.Inactive
                } else {
                    WdkLogger.LogWriter.logWarn(
                        "SDK wasn't successfully verified. Actual website id " + websiteId.value +
                                " status is undefined.",
                        LogLevel.INFO
                    )
                    SessionConfig.Undefined
                }

                onFirstResult(getSession(), verification.eventModifications.toSet())
                scheduleVerification(
                    verification.ttlInterval,
                    websiteId,
                    onSubsequentResult,
                    onSubsequentResult
                )
            }


            // Test websites skip the verification request only in the local build flavour
            if (websiteId.isTestWebsite && "wsdkStage" == "wsdkLocal")  {
                val bypass = SdkVerificationResponse(
                    name = "Test ignore initialization",
                    environment = "staging",
                    id =  websiteId.value.toInt(),
                    sdkEnabled = true,
                    ttl_interval = 900
                )
                ApiEnvironment.setEventCollectorEnvironment(bypass.environmentType)
                onVerificationResult(bypass)
            } else {
                // A missing response body and the last callback both fall through to an empty
                // SdkVerificationResponse. Either way the status is still set and the chain is
                // rescheduled.
                requester.start(
                    pay@{ (diContainer as DiContainer).requestApi().requestId(websiteId, "1.1.0") },
                    success@{ response ->
                        val jsonResponse = response?.response as String?
                            ?: return@success onVerificationResult(SdkVerificationResponse())

                        // org.json throws JSONException on a body that is not a JSON object; this
                        // happens before status or the environment changes.
                        val json = JSONObject(jsonResponse)
                        val verification = SdkVerificationResponse()

                        // Fills the fresh object's fields in place from the parsed JSON.
                        JsonSerializer.fromJSON(
                            json,
                            verification
                        )

                        // The collector environment is updated from each response before the
                        // status callbacks run.
                        ApiEnvironment.setEventCollectorEnvironment(verification.environmentType)
                        onVerificationResult(verification)
                    },
                    { },
                    initiate@{
                        onVerificationResult(SdkVerificationResponse())
                    }
                )
            }

        }, ttl, TimeUnit.SECONDS)
    }

    /**
     * Replacing the scheduler and stopping the requester discards any chain that is still pending
     * for an earlier id.
     */
    override fun connect(websiteId: WebsiteId, onResult: (SessionConfig, Set<EventModification>) -> Unit) {
        this.currentWebsiteId = websiteId
        this.onResult = onResult
        scheduler.shutdownNow()
        scheduler = Executors.newSingleThreadScheduledExecutor()
        requester.stop()

        scheduleVerification(
            ttl = 0L,
            websiteId = websiteId,
            onFirstResult = onResult,
            onSubsequentResult = onResult
        )
    }

    /**
     * initialized runs once, after the first result has reached the stored callback. With no prior
     * connect, it runs immediately without any verification.
     */
    override fun onReady(initialized: () -> Unit) {
        val websiteId: WebsiteId? = currentWebsiteId
        val reach: ((SessionConfig, Set<EventModification>) -> Unit)? = this.onResult

        if (websiteId != null && reach != null) {
            scheduler.shutdownNow()
            scheduler = Executors.newSingleThreadScheduledExecutor()
            scheduleVerification(
                0L,
                websiteId,
                onFirstResult = { sessionConfig, modifications ->
                    reach(sessionConfig, modifications)
                    initialized()
                },
                onSubsequentResult = reach
            )
        } else {
            initialized()
        }
    }
}
