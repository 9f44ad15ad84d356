/*
 * Collects analytics events, checks them against the website verifier's status, turns them into
 * EventEntity records, and hands them to the keeper for storage and to the dispatcher for sending.
 * While verification is pending, events wait in the EventStore; savePreverifiedEvents later
 * replays them through saveEvent, which first builds a visit event when the session has expired.
 * Records get sequence ids from nextSequenceId (heartbeats use 0) and pass validateEventInternal
 * before they are stored or sent. Stores and sends run on the shared executor, and a fixed-delay
 * timer regularly flushes the keeper's pending events, adding a heartbeat once the visit timeout
 * has passed. The session callbacks registered in init drive startCollecting and stopCollecting.
 */
package co.ixleza.sdk.postman

import co.ixleza.sdk.ActiveSession
import co.ixleza.sdk.ContextInfo
import co.ixleza.sdk.DataTransformer
import co.ixleza.sdk.EventEntity
import co.ixleza.sdk.EventLocation
import co.ixleza.sdk.EventStore
import co.ixleza.sdk.InternalError
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.SendStatus
import co.ixleza.sdk.Sink
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.WebsiteId
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.models.AnalyticsEvent2
import co.ixleza.sdk.postman.info.PostmanInfo
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class Postman(
        private val locator: DiContainer,
        private val executor: ExecutorService,
        private val eventModificationService: DataTransformer,
        private var multiplePurchaseOuterExecutor: ExecutorService,
        private var multiplePurchaseInnerExecutor: ExecutorService
) {
    private var timerFuture: ScheduledFuture<*>? = null
    /**
     * The one thread runs every timer tick, and removeOnCancelPolicy drops a cancelled tick from
     * its queue at once, so cancelled timers do not pile up there.
     */
    private val timerExecutor = ScheduledThreadPoolExecutor(1).apply { removeOnCancelPolicy = true }
    /**
     * Guards startCollecting and stopCollecting so that repeated calls in either direction do
     * nothing.
     */
    private var collecting = false
    private var batchSize = locator.config().retryCount
    private var timerIntervalSeconds: Long = 60L
    /**
     * Taken from the config's metricDuration. onTimerFired compares it with the time since the
     * last request to decide whether a heartbeat is due.
     */
    private var visitTimeoutMillis = locator.config().metricDuration

    private var info: PostmanInfo = locator.postmanInfo(batchSize) as PostmanInfo
    private var eventStore: EventStore = locator.eventStore()

    init {
        // The first callback ignores its argument and leads to onSessionCreated. The second leads
        // to onSessionStart, which ends with stopCollecting.
        locator.sessionManager().setCallbacks({ _ -> onSessionCreated() }, { session -> onSessionStart(session) })
        // The first handler turns the monitor off. The second removes the sent events from the
        // keeper, clears the keeper, records how many events were sent (0 when none are reported),
        // and turns the monitor back on.
        locator.dispatcher().dispatch({
            locator.monitor().setEnabled(false)
        }, { sentEvents ->
            locator.keeper().deleteEvents(sentEvents?.toList() ?: emptyList())
            locator.keeper().clearAll()
            locator.monitor().setSampleSize(sentEvents?.size ?: 0)
            locator.monitor().setEnabled(true)
        })
    }

    @Synchronized
    private fun nextSequenceId(): Long {
        // Returns the current id and stores the next one. For example, if info holds 5, the call
        // returns 5 and leaves 6. The method is synchronized, so two concurrent events cannot get
        // the same id.
        val nextId = info.sequenceId
        info.setSequenceId(info.sequenceId + 1)
        WdkLogger.LogWriter.logInfo("SequenceID was incremented : ${info.sequenceId}")
        return nextId
    }

    fun stopCollecting() {
        if (!collecting) return
        collecting = false
        WdkLogger.LogWriter.logDebug("Websiteid is not verified, stopping to collect events.")
        WdkLogger.LogWriter.logInfo("Close Postman", null)
        // Cancelling the timer stops periodic flushes and heartbeats until startCollecting
        // schedules a new one.
        timerFuture?.cancel(true)

        // Without a handler, monitor errors no longer become mobile_sdk_error events.
        locator.monitor().setMessageHandler(null)
        // The keeper stays open and the dispatcher keeps its pool: stores and sends still running on
        // the SDK's executors finish, and what they sent is marked in the keeper.
        locator.lifecycleObserver().stop()
    }

    fun startCollecting() {
        if (collecting) return
        collecting = true
        WdkLogger.LogWriter.logDebug("Websiteid is verified, starting to collect events.")
        locator.monitor().setMessageHandler(ErrorHandler())

        // A keeper that fails to open is reported to the monitor instead of being thrown, so the
        // lifecycle observer and the timer still start.
        try {
            locator.keeper().open()
        } catch (ex: Exception) {
            locator.monitor().setCurrentEvent(ProcessEvent.DatabaseConfiguration2(ex.message))
        }

        locator.lifecycleObserver().start()

        scheduleTimer()
    }

    fun getBatchSize(): Int = batchSize

    fun persistInfo() {
        info.save()
    }

    fun savePreverifiedEvents() {
        // If info has no sessionId, nothing is replayed and the queued events stay in the
        // EventStore.
        val websiteID = info.sessionId ?: return

        val previousWebsiteID = info.trackingId
        if (previousWebsiteID != null && previousWebsiteID != websiteID) {
            info.clearLastActivity()
            // website changed: restart the timer and flush what is stored
            timerFuture?.cancel(true)
            scheduleTimer()
            sendEvents(emptyList(), {}, {})
        }
        info.setTrackingId(websiteID)

        // The store is cleared before the replay. Any event that saveEvent finds still pending
        // goes straight back into it.
        val events = eventStore.getEvents()
        eventStore.clear()
        WdkLogger.LogWriter.logDebug("Saving ${events.size} pre verified events")
        // Replayed events are built with preverified = true, so createEvent tags them with a
        // preverify attribute.
        events.forEach { saveEvent(it, true, {}) }
    }


    fun scheduleTimer() {
        // A live, uncancelled timer is left alone, so repeated calls never stack timers; after a
        // cancel a fresh task is scheduled on the shared single-thread executor.
        if (timerFuture == null || timerFuture!!.isCancelled) {
            if (timerFuture != null) {
                timerFuture!!.cancel(true)
            }
            WdkLogger.LogWriter.logDebug("Scheduling regular timer with $timerIntervalSeconds repeating seconds")
            // With a fixed delay, the first tick comes one full interval after scheduling. Each
            // later tick comes one interval after the previous one finished, so slow sends never
            // overlap.
            timerFuture = timerExecutor.scheduleWithFixedDelay({
                onTimerFired()
            }, timerIntervalSeconds, timerIntervalSeconds, TimeUnit.SECONDS)
        }
    }


    private fun onTimerFired() {
        WdkLogger.LogWriter.logDebug("Postman timer did fire")
        // A null heartbeat means only the keeper's stored events are flushed.
        val onHeartbeat: (EventEntity?) -> Unit = { heartbeat ->
            if (heartbeat == null) {
                sendEvents(emptyList(), {}, {})
            } else {
                // The heartbeat goes out with the keeper's pending events and is stored only when
                // that send fails, as session events are: stored while a batch holding the visit
                // (sequence id 0 too) is being sent, it would be marked as sent with that batch.
                sendEvents(listOf(heartbeat), {}, { sendNext(listOf(heartbeat), {}) })
            }
        }
        locator.run {
            val lastEvent = config().lastRequestTime
            val currentTime = System.currentTimeMillis()
            // For example, with a timeout of 1,800,000 ms and 1,900,000 ms since the last request,
            // the heartbeat path runs. At 1,000,000 ms, only a flush happens.
            if (currentTime - lastEvent > visitTimeoutMillis) {
                config().setLastRequestTime(System.currentTimeMillis())

                // The heartbeat is built inside the monitor's completion listener, from the item
                // the listener receives. The config is reset only after that heartbeat has been
                // handed off.
                monitor().setCompletionListener { item ->
                    val heartbeatEvent = AnalyticsEvent2.Heartbeat(item)
                    val attributes = heartbeatEvent.properties
                    onHeartbeat(validateEventInternal(createHeartbeat(0L, attributes)))
                    config().reset()
                }
            } else {
                config().setLastRequestTime(System.currentTimeMillis())
                onHeartbeat(null)
            }
        }
    }

    /**
     * Despite its name, this stores and sends the event as a regular, non-preverified event with
     * no completion callback.
     */
    fun validateEvent(event: AnalyticsEvent2) = saveEvent(event, false, {})
    fun saveEvent(event: AnalyticsEvent2, preverified: Boolean, onCompletion: () -> Unit) {
        WdkLogger.LogWriter.logDebug("Regular event save attempt.")
        val locatorStatus = locator.websiteVerifier().status
        // Each branch eventually calls onCompletion: at once when the event is queued or dropped,
        // and after the keeper store or the dispatch when the event is verified.
        when {
            locatorStatus.isPendingVerification() -> {
                eventStore.store(event)
                onCompletion()
            }
            locatorStatus.isVerified() -> {
                // Persisted events are sent right away, the rest go through the keeper one by one
                val sendCreated: (List<EventEntity>) -> Unit = { list ->
                    val (immediate, deferred) = list.partition { it.needsImmediateDispatch }
                    if (immediate.isNotEmpty()) {
                        // If the immediate batch is sent, only the deferred events go to the
                        // keeper. If it fails, the immediate ones are stored too, so nothing is
                        // lost.
                        resetAndSend(immediate, { sendNext(deferred, onCompletion) }, { sendNext(deferred + immediate, onCompletion) })
                    } else if (deferred.isNotEmpty()) {
                        sendNext(deferred, onCompletion)
                    } else {
                        onCompletion()
                    }
                }
                // On an expired session, a visit event comes before the event being saved. Both
                // are then passed to sendCreated together.
                if (info.isSessionExpired) {
                    val visitId = info.visitStart
                    val newVisitId = info.visitSession
                    val onVisitCreated: (EventEntity?) -> Unit = { visitEvent ->
                        createEvent(event, preverified) { regularEvent ->
                            val events = ArrayList<EventEntity>()
                            if (visitEvent != null) {
                                events.add(visitEvent)
                            }
                            if (regularEvent != null) {
                                events.add(regularEvent)
                            }
                            sendCreated(events)
                        }
                    }
                    WdkLogger.LogWriter.logDebug("Start generating new visit event")
                    val lastVisitId = locator.storage().pageViewId
                    // The visit's sequence id is reserved here, before createEvent reserves one
                    // for the regular event. For example, if info holds 10, the visit gets 10 and
                    // the event gets 11.
                    val id = nextSequenceId()
                    info.updateLastActivity()
                    val context = ContextInfo(info.osVersion, info.deviceModel, info.platform, info.orientation,
                            info.screenSize, info.installTime, null, info.versionCode, info.packageName, info.getSdkVersion(), info.appVersion)
                    var location: EventLocation? = null
                    if (locator.locationProvider().isReady()) {
                        // The listener writes the location onto the stored visit, matched by
                        // newVisitId. A location that arrives after the visit is built therefore
                        // still reaches the keeper.
                        locator.locationProvider().setListener { result ->
                            location = result
                            if (result != null) {
                                locator.keeper().updateEvent(newVisitId.value, result)
                            }
                        }
                    }
                    // When identifiers are enabled, nothing is built until the identifier listener
                    // fires. The regular event waits for it too.
                    if (locator.identifierProvider().isEnabled()) {
                        locator.identifierProvider().setIdListener { identifier ->
                            context.aaid = identifier
                            sendVisit(context, location, visitId?.value.toString(), newVisitId.value, null, lastVisitId, id, onVisitCreated)
                        }
                    } else {
                        sendVisit(context, location, visitId?.value.toString(), newVisitId.value, null, lastVisitId, id, onVisitCreated)
                    }
                } else {
                    createEvent(event, preverified) { created ->
                        val events = ArrayList<EventEntity>()
                        if (created != null) {
                            events.add(created)
                        }
                        sendCreated(events)
                    }
                }
            }
            else -> {
                WdkLogger.LogWriter.logDebug("Website ID isn't verified or activated. Events won't be tracked and saved")
                onCompletion()
            }
        }

    }

    fun trackError(error: InternalError, onCompletion: (EventEntity?) -> Unit) {
        val event = AnalyticsEvent2.ErrorEvent(error.key, error.value)
        // Error events use 0 for the visit and page-view ids but still take a real sequence id.
        // They go only to the keeper, and the timer or a later send delivers them.
        val internalError = buildEvent("mobile_sdk_error", 0L, null, 0L, nextSequenceId(), false, event.properties)
        sendEventAsync(internalError) { entity ->
            onCompletion(entity)
        }
    }

    fun trackTransaction(order: AnalyticsEvent2.UserLogin, item: AnalyticsEvent2.Conversion) {
        // The second event is saved only from the first one's completion, so the conversion always
        // gets a later sequence id than the login.
        saveEvent(order, false, { saveEvent(item, false, {}) })
    }

    fun trackTextOptIn(phoneNumber: String?, languageCode: String?) {
        // The opt-in event: the phone number and the language of the texts
        val event = JSONObject().put("phone", phoneNumber ?: return).put("languageCode", languageCode).toString()
        locator.optInSender().sendEventWithIds(info, event, locator.storage().pageViewId.toString())
    }

    fun storeInfoValue(key: String, value: String) = locator.storage().putValue(key, value)

    fun processPrecontextEvents(events: ArrayList<AnalyticsEvent2>) {
        WdkLogger.LogWriter.logDebug("Processing ${events.size} precontext events")
        if (events.isEmpty()) {
            return
        }

        // Chain the events so that each one is saved after the previous one completes
        val chain = ArrayList<() -> Unit>()
        // Builds the chain back to front, so each closure saves its event and then runs the
        // closure for the following event. For example, [A, B, C] gives chain[2] = save A then B,
        // and B's closure saves B then C. C's closure completes with nothing.
        events.reversed().forEach { event ->
            chain.lastOrNull()?.let { next ->
                chain.add {
                    WdkLogger.LogWriter.logDebug("Logging precontext event: $event")
                    saveEvent(event, true, next)
                }
            } ?: chain.add {
                WdkLogger.LogWriter.logDebug("Logging precontext event: $event")
                saveEvent(event, true, {})
            }
        }
        chain.last().invoke()
    }

    private fun createEvent(event: AnalyticsEvent2, preverified: Boolean, onCompletion: (EventEntity?) -> Unit) {
        val name = event.eventName
        val attributes = event.properties
        // Only events named exactly pageview move the page-view id forward: it is set to one above
        // the stored value before the entity is built.
        if (name == "pageview") {
            info.setPageViewId(locator.storage().pageViewId + 1)
            WdkLogger.LogWriter.logInfo("PageViewID was incremented : ${locator.storage().pageViewId}")
        }
        info.updateLastActivity()
        val entity = buildEvent(name, null, null, locator.storage().pageViewId, nextSequenceId(), event.isSessionEvent, attributes)
        if (preverified) {
            // If the entity has no attributes map, no preverify tag is added.
            entity.attributes?.put("preverify", "true")
        }
        onCompletion(validateEventInternal(entity))
    }

    private fun validateEventInternal(event: EventEntity): EventEntity? {
        // The transformer can reject an event (null) or replace it. The transformed copy is what
        // is stored or sent.
        val modifiedEvent = eventModificationService.transform(event)
        if (modifiedEvent == null) {
            WdkLogger.LogWriter.logDebug("Event is not eligible.")
            return null
        }
        // Verification is checked again at build time, so a status that changed after saveEvent's
        // check still drops the event.
        if (!locator.websiteVerifier().status.isVerified()) {
            WdkLogger.LogWriter.logDebug("Saving of event $modifiedEvent failed since website ID status does not allow saving to database or preverified list.")
            return null
        }
        return modifiedEvent
    }

    private fun sendEventAsync(event: EventEntity, onCompletion: (EventEntity?) -> Unit) {
        val validationEvent = validateEventInternal(event)
        if (validationEvent == null) {
            onCompletion(null)
            return
        }
        executor.execute {
            // The completion receives what the keeper reports as stored, not the validated input.
            locator.keeper().insertEvent(validationEvent) { stored -> onCompletion(stored) }
        }
    }

    // On the executor, after the stores queued before it, so the keeper holds every event created
    // earlier (deleteEvents marks a range of sequence ids); under the dispatcher's lock, which it
    // holds while it marks a sent batch, so a batch is never read again.
    private fun sendEvents(events: List<EventEntity>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        executor.execute { synchronized(locator.dispatcher()) { sendStoredEvents(events, onSuccess, onFailure) } }
    }

    private fun sendStoredEvents(events: List<EventEntity>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        try {
            // A LinkedHashSet puts the stored events first, then the new ones. Entries that are
            // equal are kept only once.
            val finalEvents = LinkedHashSet<EventEntity>()
            val storedEvents = locator.keeper().getAllEvents()
            if (storedEvents.isNotEmpty()) {
                finalEvents.addAll(storedEvents)
            }
            if (events.isNotEmpty()) {
                finalEvents.addAll(events)
            }

            // With nothing to send, the method returns without calling onSuccess or onFailure.
            if (finalEvents.isEmpty()) {
                return
            }

            val dispatcher = locator.dispatcher()
            val mapper = locator.eventMapper()
            dispatcher.dispatchBatch(ArrayList(finalEvents.map { event ->
                mapper.map(event)
            }), onSuccess, onFailure)
        } catch (ex: Exception) {
            locator.monitor().setCurrentEvent(ProcessEvent.EventCollector(ex.message))
            // If reading or mapping the events fails, the failure is reported to the monitor and
            // the caller's failure path runs, so callers such as saveEvent can still store the
            // events.
            onFailure()
        }
    }

    private fun sendNext(events: List<EventEntity>, onSuccess: () -> Unit) {
        if (events.isEmpty()) {
            onSuccess()
            return
        }

        // Stores the events one at a time, each after the previous insert completes. A rejected
        // event (null) does not stop the rest.
        sendEventAsync(events.first()) { event ->
            sendNext(events.drop(1), onSuccess)
        }
    }

    // Reset timer, send events in a single pack
    private fun resetAndSend(events: List<EventEntity>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // Restarting the timer pushes the next periodic flush a full interval past this send.
        futureCancelAndSchedule()
        sendEvents(events, onSuccess, onFailure)

    }

    private fun futureCancelAndSchedule() {
        // Cancelling first makes timerFuture report isCancelled, so scheduleTimer always schedules
        // a fresh task here.
        timerFuture?.cancel(true)
        scheduleTimer()
    }

    private fun onSessionStart(session: ActiveSession) {
        locator.websiteVerifier().release()
        // This is the session's age in whole seconds, truncated. For example, a session started
        // 90,500 ms ago gives 90.
        val start = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - session.startedAt.time)

        // Collecting stops only after the MobileInactive event has been queued, stored or sent.
        saveEvent(AnalyticsEvent2.MobileInactive(start), false, onCompletion = {
            stopCollecting()
        })

    }

    private fun onSessionCreated() {
        // Collecting starts only once the verifier is ready and its status is active. MobileActive
        // is saved after startCollecting, so the keeper is already open.
        locator.websiteVerifier().onReady {
            if (locator.websiteVerifier().status.isActive()) {
                startCollecting()
                saveEvent(AnalyticsEvent2.MobileActive(), false, {})
            }
        }
    }


    private fun createHeartbeat(timestamp: Long?, attributes: HashMap<String, String>): EventEntity {
        // The timestamp argument fills the visit-id position. The page-view and sequence ids are
        // 0, and the event is not persisted.
        return buildEvent("heartbeat", timestamp, null, 0L, 0L, false, attributes)
    }


    private fun sendVisit(
            context: ContextInfo,
            location: EventLocation?,
            lastVisitId: String,
            visitId: Long,
            websiteKey: WebsiteId?,
            pageViewId: Long,
            sequenceId: Long,
            onCompletion: (EventEntity?) -> Unit) {

        val visit = AnalyticsEvent2.Visit(context, location).properties

        // A missing previous visit reaches here as the text "null", because of
        // visitId?.value.toString().
        visit["visit:lastvisitid"] = lastVisitId
        visit["useragent:browser"] = "app"

        // The only callers pass null as websiteKey, so buildEvent falls back to info.sessionId.
        // Visits are built as persisted events.
        onCompletion(validateEventInternal(buildEvent("visit", visitId, websiteKey, pageViewId, sequenceId, true, visit)))
    }

    private fun buildEvent(name: String,
                           visitId: Long?,
                           websiteKey: WebsiteId?,
                           pageViewId: Long,
                           sequenceID: Long,
                           persistedEvent: Boolean,
                           attributes: HashMap<String, String>): EventEntity {
        // The id is left null. The visit and website ids fall back to info's values and then to 0,
        // and a missing device id becomes the text "null".
        return EventEntity(null, visitId ?: info.visitStart?.value ?: 0L,
                websiteKey?.value ?: info.sessionId?.value ?: 0L,
                name,
                info.deviceId?.value?.toString() ?: "null",
                // only the first character is read here; the full value is sent
                info.orientation.also { it[0].toString() },
                SendStatus.PENDING,
                System.currentTimeMillis(),
                pageViewId,
                sequenceID,
                attributes,
                persistedEvent)
    }


    /**
     * Installed only while collecting. It turns each error the monitor reports into a
     * mobile_sdk_error event through trackError.
     */
    inner class ErrorHandler : Sink {
        override fun onError(error: ProcessEvent) {
            val internalError = InternalError(error.key, error.name)
            trackError(internalError, {})
        }
    }
}
