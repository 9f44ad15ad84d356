/*
 * Robolectric tests drive the SDK through Dart bridge calls and check what a local IxlezaServer
 * receives, or what the SDK's keeper, storage, monitor and opt-in sender hold. Most tests open the
 * server inside use, so it closes when the test ends. Where foreground changes matter, they build
 * an Activity first, then initialize with a website id before any tracking call. Sends are
 * asynchronous, so every check on them polls with waitFor. Tests call timerTick where they need
 * the SDK's timer to fire, and backdate stored times to jump ahead.
 */
package co.ixleza.sdk

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import co.ixleza.fluttersdk.Dart
import co.ixleza.fluttersdk.event
import co.ixleza.fluttersdk.names
import co.ixleza.sdk.other.log.LogLevel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.ixleza.AdIdService
import standin.ixleza.IxlezaServer

/**
 * The Robolectric runner supplies the shadowed Android framework (activities, location,
 * connectivity, package manager, logs), so these tests run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class IxlezaFeaturesTest {

    /**
     * Runs after every test, including failed ones, so the SDK that initialize started is stopped
     * before the next test builds a new Dart.
     */
    @After
    fun stopSdk() = Dart.stop()

    @Test
    fun foregroundStartsAndEndsSessions() = IxlezaServer.start().use { server ->
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val dart = Dart().initialize(1001)
        // Pausing the only activity sends the app to the background; the test expects a
        // mobile_inactive event and checks that it carries session_timeinterval.
        activity.pause()
        assertTrue(dart.waitFor { "mobile_inactive" in server.names() })
        assertTrue(server.event("mobile_inactive").has("session_timeinterval"))
        // Resuming the same activity is expected to report the return to the foreground as
        // mobile_active.
        activity.resume()
        assertTrue(dart.waitFor { "mobile_active" in server.names() })
    }

    @Test
    fun busySessionSendsEachEventOnce() = IxlezaServer.start().use { server ->
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val dart = Dart().initialize(1001)
        dart.call("viewItem", "itemId" to "sku-1", "groupId" to "g-1")
        dart.call("addToCart", "itemId" to "sku-1")
        activity.pause() // while the first sends run
        activity.resume()
        // The tracking calls keep coming while the first sends are still waiting, so each event
        // must be queued once and not replayed.
        dart.call("selectSKU", "groupId" to "g-1", "feedId" to "f-1")
        dart.timerTick()
        dart.call("addToCart", "itemId" to "sku-2")
        dart.call("loggedOut")
        // The first event waits for its visit, which waits for the advertising id; the next tick sends it.
        assertTrue(dart.waitFor { "view item" in server.names() || dart.sdk!!.keeper().getAllEvents().any { it.name == "view item" } })
        // The second tick comes after the first event has gone out, and the expected list below
        // still holds only one heartbeat.
        dart.timerTick()
        // Nine names with add to cart twice: five tracked calls, plus visit, the inactive and
        // active pair, and one heartbeat. Sorting both sides accepts any arrival order but still
        // catches a duplicate or a missing send.
        val names = listOf("visit", "view item", "add to cart", "mobile_inactive", "mobile_active", "select_sku", "heartbeat", "add to cart", "logged_out")
        // Waits with a limit of 20_000 until at least nine events have arrived and the keeper
        // holds nothing pending, so no send is left queued.
        assertTrue(dart.waitFor(20_000) { server.names().size >= names.size && dart.sdk!!.keeper().getAllEvents().isEmpty() })
        Thread.sleep(300) // nothing more arrives
        assertEquals(names.sorted(), server.names().sorted())
        // An error recorded in sdkErrors with the text closed during this busy sequence fails the
        // test.
        assertFalse(dart.sdk!!.storage().sdkErrors.contains("closed"))
    }

    @Test
    fun heartbeatGoesOutOnlyAfterTheVisitTimeout() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        // loggedOut creates the visit and a send, so the monitor has a success to count before the
        // first tick.
        dart.call("loggedOut")
        assertTrue(dart.waitFor { dart.sdk!!.monitor().counts.success > 0 }) // the send is counted
        dart.timerTick()
        assertTrue(dart.waitFor { "heartbeat" in server.names() })
        // postresults must not read success: 0, so the send counted above has to show up in the
        // heartbeat's metrics.
        assertFalse(server.event("heartbeat").getString("user_metrics:postresults").contains("success: 0"))
        dart.call("addToCart", "itemId" to "sku-1") // the visit goes on after the heartbeat
        dart.timerTick() // a minute later: only a flush
        // 5 * 3_600_000 = 18_000_000 ms. Backdating the last request time by that much lets the
        // next tick see the visit timeout as passed, which the test expects to produce the second
        // heartbeat.
        dart.sdk!!.storage().setLastRequestTime(System.currentTimeMillis() - 5 * 3_600_000L)
        dart.timerTick() // five hours later
        assertTrue(dart.waitFor { server.names().count { it == "heartbeat" } == 2 })
        Thread.sleep(200)
        // After a short pause the counts are exact: two heartbeats but one visit, and add to cart
        // shares that visit's visitid, so the timeout does not start a new visit.
        assertEquals(2, server.names().count { it == "heartbeat" })
        assertEquals(1, server.names().count { it == "visit" })
        assertEquals(server.event("visit").getString("visitid"), server.event("add to cart").getString("visitid"))
    }

    @Test
    fun networkMonitorRecordsTheOfflinePeriod() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        val connectivity = shadowOf(dart.sdk!!.connectivityManager())
        val callback = connectivity.networkCallbacks.single() // registered once collecting starts
        // The network and its info are saved while online, so the same objects can be put back
        // before onAvailable.
        val network = dart.sdk!!.connectivityManager().activeNetwork!!
        val online = dart.sdk!!.connectivityManager().activeNetworkInfo
        // The shadow reports no active network before onLost fires, as a real loss would leave it.
        connectivity.setDefaultNetworkActive(false)
        connectivity.setActiveNetworkInfo(null)
        callback.onLost(network)
        val offlineSince = dart.sdk!!.storage().lostConnectionTime
        assertTrue(offlineSince > 0)
        // Backdating the offline start by 5_000 ms makes the outage last at least five seconds,
        // which the networkState check expects to be recorded as 5 or more.
        dart.sdk!!.storage().setLostConnectionTime(offlineSince - 5_000)
        connectivity.setDefaultNetworkActive(true)
        connectivity.setActiveNetworkInfo(online)
        callback.onAvailable(network)
        // -1 means no offline period is open once onAvailable has run.
        assertEquals(-1L, dart.sdk!!.storage().lostConnectionTime)
        assertTrue(dart.sdk!!.storage().networkState >= 5)
    }

    @Test
    fun locationFixReachesTheListenerWhenPermitted() {
        val dart = Dart().apply { call("initialize", "websiteId" to 1001, "isDebugMode" to true) }
        // Both location permissions are granted before tracking is switched on; the denied test
        // below grants neither.
        shadowOf(dart.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(dart.sdk!!.locationManager())
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis()
        })
        // call hands back the bridge's reply, and success means the flag was accepted.
        assertEquals("success", dart.call("setLocationTrackingEnabled", "setLocationTrackingEnabled" to true))
        var fix: EventLocation? = null
        dart.sdk!!.locationProvider().setListener { fix = it }
        assertTrue(dart.waitFor { fix != null })
        // The fix must equal the shadow's last known GPS position, 52.5 and 13.4.
        assertEquals(EventLocation(52.5, 13.4), fix)
    }

    @Test
    fun deniedLocationPermissionGivesNoLocation() {
        val dart = Dart().apply { call("initialize", "websiteId" to 1001, "isDebugMode" to true) }
        // Only a last known location is set: no permission, no enabled provider and no tracking
        // call.
        shadowOf(dart.sdk!!.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER))
        var fix: EventLocation? = null
        dart.sdk!!.locationProvider().setListener { fix = it }
        // The listener must stay silent for the whole 500 wait, so waitFor returns false.
        assertFalse(dart.waitFor(500) { fix != null })
    }

    /**
     * Binds an AdIdService holding ad-id-1 to the ads identifier START action and installs
     * com.android.vending. The tests call it before initialize.
     */
    private fun adIdService(dart: Dart, limitAdTracking: Boolean) {
        val service = Robolectric.setupService(AdIdService::class.java)
        service.setId("ad-id-1")
        service.setLimitAdTracking(limitAdTracking)
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        val app = shadowOf(dart.app)
        // bindService for that intent gets this component and the binder returned by onBind.
        app.setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName("com.google.android.gms", "AdIdService"), service.onBind(intent))
        // onServiceConnected is called inside bindService itself, so the id is ready without
        // running a looper.
        app.setBindServiceCallsOnServiceConnectedDirectly(true)
        shadowOf(dart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
    }

    @Test
    fun advertisingIdJoinsTheVisit() = IxlezaServer.start().use { server ->
        val dart = Dart()
        adIdService(dart, limitAdTracking = false)
        dart.initialize(1001)
        // MAID tracking is switched on so the visit can carry ad-id-1 as visit:maid.
        assertEquals("success", dart.call("setMAIDTrackingEnabled", "setMAIDTrackingEnabled" to true))
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "visit" in server.names() })
        assertEquals("ad-id-1", server.event("visit").getString("visit:maid"))
    }

    @Test
    fun limitAdTrackingSendsNoId() = IxlezaServer.start().use { server ->
        val dart = Dart()
        adIdService(dart, limitAdTracking = true)
        dart.initialize(1001)
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "visit" in server.names() })
        // With limit ad tracking set, the visit has no visit:maid.
        assertFalse(server.event("visit").has("visit:maid"))
    }

    @Test
    fun contextInfoIsWhatTheAppAskedFor() = IxlezaServer.start().use { server ->
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val dart = Dart().initialize(1001) // off until the app asks for it
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "visit" in server.names() })
        // Before setContextInfoTrackingEnabled the visit has the SDK version but no device model.
        assertFalse(server.event("visit").has("useragent:modelname"))
        assertTrue(server.event("visit").has("sdk:versionname"))
        assertEquals("success", dart.call("setContextInfoTrackingEnabled", "setContextInfoTrackingEnabled" to true))
        activity.pause()
        assertTrue(dart.waitFor { "mobile_inactive" in server.names() })
        activity.resume() // verified again: the app's choice is passed on
        assertTrue(dart.waitFor { "mobile_active" in server.names() })
        // mobile_inactive, sent after context info was switched on, carries a deviceid that
        // differs from the visit's, and mobile_active keeps that same id.
        val androidDeviceId = server.event("mobile_inactive").getString("deviceid")
        assertFalse(androidDeviceId == server.event("visit").getString("deviceid"))
        assertEquals(androidDeviceId, server.event("mobile_active").getString("deviceid"))
    }

    /**
     * Polls until the retry queue's current task is done; runCatching turns any exception from
     * that read into false, so polling goes on.
     */
    private fun optInDone(dart: Dart) = dart.waitFor {
        dart.sdk!!.optInSender().retryQueue.let { runCatching { it.currentTask.isDone }.getOrDefault(false) }
    }

    @Test
    fun textOptInPostsThePhoneNumber() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        assertEquals("success", dart.call("textOptIn", "phoneNumber" to "+15550100", "languageCode" to "en"))
        assertTrue(dart.waitFor { server.optIns().isNotEmpty() })
        val event = server.optIns().single().getString("customConsentString")
        // The consent string must hold both the number and the quoted language code en.
        assertTrue(event.contains("+15550100") && event.contains("\"en\""))
    }

    @Test
    fun repeatedOptInIsAnsweredConflictAndNotRetried() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        dart.call("textOptIn", "phoneNumber" to "+15550100")
        assertTrue(dart.waitFor { server.optIns().size == 1 } && optInDone(dart))
        dart.call("textOptIn", "phoneNumber" to "+15550100")
        // The same number is posted a second time, and afterwards the queue is not running, so the
        // answer is not retried.
        assertTrue(dart.waitFor { server.optIns().size == 2 } && optInDone(dart))
        assertFalse(dart.sdk!!.optInSender().retryQueue.isRunning())
    }

    @Test
    fun failedOptInEndsTheSend() {
        val server = IxlezaServer.start()
        val dart = Dart().initialize(1001)
        // The server closes before the opt-in, so the send fails; the test expects the task to
        // finish and the queue to stop.
        server.close()
        dart.call("textOptIn", "phoneNumber" to "+15550100")
        assertTrue(optInDone(dart))
        assertFalse(dart.sdk!!.optInSender().retryQueue.isRunning())
    }

    @Test
    fun logLevelHidesMessagesBelowIt() {
        val dart = Dart()
        // The Dart-side text LogLevel.none maps to LogLevel.NONE.
        assertEquals("success", dart.call("setLogLevel", "logLevel" to "LogLevel.none"))
        assertEquals(LogLevel.NONE, WdkLogger.getLogLevel())
        dart.call("initialize", "websiteId" to 0, "isDebugMode" to true) // a wrong id is only printed
        assertTrue(ShadowLog.getLogsForTag("WSDK_INFO").isEmpty())
        dart.call("setLogLevel", "logLevel" to "LogLevel.info")
        dart.call("initialize", "websiteId" to 0, "isDebugMode" to true)
        // Exactly one WSDK_INFO entry after switching to info: the same call made under none
        // logged nothing.
        assertEquals(1, ShadowLog.getLogsForTag("WSDK_INFO").size)
    }

    @Test
    fun internalErrorsAreStoredOrSent() = IxlezaServer.start().use { server ->
        val dart = Dart().initialize(1001)
        // A DatabaseFetching error is kept as text in storage's sdkErrors.
        dart.sdk!!.monitor().setCurrentEvent(ProcessEvent.DatabaseFetching("disk gone"))
        assertTrue(dart.sdk!!.storage().sdkErrors.contains("disk gone"))
        // A TagRouter error becomes a mobile_sdk_error event in the keeper instead, and reaches
        // the server with its text as error:value.
        dart.sdk!!.monitor().setCurrentEvent(ProcessEvent.TagRouter("bad answer"))
        assertTrue(dart.waitFor { dart.sdk!!.keeper().getAllEvents().any { it.name == "mobile_sdk_error" } })
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "mobile_sdk_error" in server.names() })
        assertEquals("bad answer", server.event("mobile_sdk_error").getString("error:value"))
    }

    @Test
    fun eventsTrackedDuringVerificationEachGetTheirOwnSequenceId() = IxlezaServer.start().use { server ->
        val dart = Dart()
        adIdService(dart, limitAdTracking = false)
        dart.call("initialize", "websiteId" to 1001, "isDebugMode" to true)
        repeat(5) { dart.call("addToCart", "itemId" to "sku-$it") } // replayed as the visit is built
        dart.call("viewItem", "itemId" to "sku-1", "groupId" to "g-1")
        dart.call("selectSKU", "groupId" to "g-1", "feedId" to "f-1")
        // The visit and the seven events take ids 0 to 7, so 8 is stored next; two calls that read one id leave less.
        assertTrue(dart.waitFor { dart.sdk?.storage()?.nextSyncTime == 8L })
        // The last event is stored only once the visit's batch is answered: each id is stored or sent before the timer fires.
        val sequenceIds = { dart.sdk!!.keeper().getAllEvents().map { "${it.sequenceId}" } + server.events().map { it.getJSONObject("properties").optString("sequenceid") } }
        // Keeper ids and server ids are merged as strings, so an id counts once whether it is
        // still pending or already sent.
        assertTrue(dart.waitFor { sequenceIds().toSet().size == 8 })
        dart.timerTick()
        assertTrue(dart.waitFor { dart.sdk!!.keeper().getAllEvents().isEmpty() })
        // Heartbeats are left out and identical property sets collapsed, so resending the same
        // event passes, but two different events sharing a sequenceid fail.
        val sent = server.events().filter { it.getString("name") != "heartbeat" }.map { it.getJSONObject("properties").toString() }.distinct()
        val ids = sent.map { JSONObject(it).getString("sequenceid") }
        assertEquals(ids.distinct(), ids)
    }

    @Test
    fun unbindableAdIdServiceStillSendsTheVisit() = IxlezaServer.start().use { server ->
        val dart = Dart()
        shadowOf(dart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        // Play Store is installed but the START action cannot be bound; the visit must still go
        // out, without visit:maid.
        shadowOf(dart.app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        dart.initialize(1001)
        dart.call("setMAIDTrackingEnabled", "setMAIDTrackingEnabled" to true)
        dart.call("loggedOut")
        assertTrue(dart.waitFor { "visit" in server.names() })
        assertFalse(server.event("visit").has("visit:maid"))
    }

    @Test
    fun markingSentEventsLeavesTheOthersPending() = IxlezaServer.start().use { server ->
        val keeper = Dart().initialize(1001).sdk!!.keeper()
        for (id in 101L..103L) {
            // Three pending events with sequence ids 101 to 103 and attribute n equal to the id;
            // the empty lambda ignores insert's callback.
            keeper.insertEvent(EventEntity(null, 1L, 1001L, "e$id", "d", null, SendStatus.PENDING, 0L, 0L, id, hashMapOf("n" to "$id"), false)) {}
        }
        // Deletes by sequence id as strings, in reverse order, removing 101 and 103.
        keeper.deleteEvents(listOf("103", "101"))
        keeper.clearAll()
        // After clearAll the test expects 102 and its attribute to remain.
        val left = keeper.getAllEvents().filter { it.sequenceId in 101L..103L }
        assertEquals(listOf(102L), left.map { it.sequenceId })
        assertEquals("102", left.single().attributes!!["n"])
    }

    @Test
    fun equalEventsAreOneInASet() {
        val tracked = EventEntity(null, 1L, 1001L, "view item", "d", null, SendStatus.PENDING, 5L, 0L, 3L, hashMapOf("item:id" to "sku-1"), false)
        val stored = EventEntity(7, 1L, 1001L, "view item", "d", null, SendStatus.SENT, 5L, 0L, 3L, hashMapOf(), false)
        // The two events differ only in id, status and attributes, yet the set keeps one, so
        // equality and hashing ignore those three fields.
        assertEquals(1, linkedSetOf(tracked, stored).size)
    }

    @Test
    fun storedErrorsKeepTheirText() = IxlezaServer.start().use { server ->
        val monitor = Dart().initialize(1001).sdk!!.monitor()
        // Three DatabaseFetching errors with numbered text are stored; none of the stored keys may
        // start with a space.
        repeat(3) { monitor.setCurrentEvent(ProcessEvent.DatabaseFetching("disk gone $it")) }
        assertFalse(monitor.storedKeys.any { it.startsWith(" ") })
    }
}
