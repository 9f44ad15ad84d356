/*
 * Supplies device, app and visit context for tracking data, backed by storage reached by casting
 * the Emitter locator to DiContainer. Most descriptive properties return null while tracking is
 * disabled, and deviceId switches from an ANDROID_ID-derived value to a random id persisted in
 * storage. setSessionTracking chooses the visit mode: per-website VisitSession entries loaded from
 * storage's eventCounts, or a single stored visit id plus an activity timestamp. visitSession
 * starts a new visit and may reset the page-view and sequence ids, while isSessionExpired compares
 * the last activity with the timeout. Timestamps written here are milliseconds multiplied by 1000.
 */
package co.ixleza.sdk.postman.info

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import co.ixleza.sdk.DeviceId
import co.ixleza.sdk.Emitter
import co.ixleza.sdk.ObserverV2
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.Size
import co.ixleza.sdk.VisitId
import co.ixleza.sdk.VisitSession
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.WebsiteId
import co.ixleza.sdk.di.DiContainer
import java.util.Date
import kotlin.math.abs

@SuppressLint("HardwareIds")
class PostmanInfo(
    private val context: Context,
    private var sessionTimeoutMinutes: Int,
    private val locator: Emitter
) : ObserverV2 {

    companion object {
        var instance: ObserverV2? = null
    }

    private object DefaultSdkVersion : () -> String {
        override fun invoke(): String = "1.1.0"
    }

    private val sdkVersion = lazy(DefaultSdkVersion)

    fun getSdkVersion() = sdkVersion.value

    var sessionId: WebsiteId? = null

    private var androidIdentifier: DeviceId? = null
    private var generatedIdentifier: DeviceId? = null

    private var _visitStart: VisitId? = null

    private var sessionTracking: Boolean = false

    /**
     * These storage values are read once at construction; the cast throws ClassCastException if
     * the locator is not a DiContainer.
     */
    private var _installationId: String? = (locator as DiContainer).storage().userId
    private var _trackingId: WebsiteId? = (locator as DiContainer).storage().websiteId
    private var trackingEnabled: Boolean = (locator as DiContainer).storage().isInfoEnabled

    /**
     * Read once at construction; versionCode, packageName and appVersion use this snapshot, while
     * installTime queries the package manager again.
     */
    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * Display metrics are read on first access to screenSize and then cached for the lifetime of
     * this object.
     */
    private val screenWidth = lazy { context.resources.displayMetrics.widthPixels }
    private val screenHeight = lazy { context.resources.displayMetrics.heightPixels }

    val platform: String?
        get() = if (trackingEnabled) "android" else null

    val versionCode: String?
        get() =
            if (trackingEnabled) {
                packageInfo.longVersionCode.toString()
            } else {
                null
            }

    val trackingId: WebsiteId?
        get() = _trackingId

    val installationId: String?
        get() = _installationId

    /**
     * Re-persists the in-memory installation id; a null id leaves storage untouched.
     */
    fun save() {
        _installationId?.let { (locator as DiContainer).storage().setUserId(it) }
    }

    val deviceId: DeviceId?
        get() {
            return if (trackingEnabled) {
                // Cached after the first computation. Example: a hash of 42 gives
                // 1500000000000042, while a hash of -5 gives 5 + 2147483647 + 1500000000000000 =
                // 1500002147483652.
                androidIdentifier ?: run {
                    val id =
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                            .hashCode()
                            .toLong()

                    // Negative hashes are shifted above Int.MAX_VALUE before the range offset
                    val value = (if (id < 0) abs(id) + Int.MAX_VALUE else id) + 1500000000000000L
                    (if (value > 0) DeviceId(value) else null).also {
                        androidIdentifier = it
                    }
                }
            } else {
                // With tracking off, a random id is generated once, persisted to storage and
                // reused; a stored value of zero or less counts as absent. One thread generates it.
                synchronized(this) { generatedIdentifier ?: run {
                    val storedValue = (locator as DiContainer).storage().deviceId
                    val storedId = if (storedValue > 0 ) DeviceId(storedValue) else null
                    if (storedId == null) {
                        WdkLogger.LogWriter.logInfo("Start generating new device identifier")
                        // A newly generated id is written to storage and a DeviceIdFetching event
                        // is recorded. The returned id, stored or new, is cached in
                        // generatedIdentifier; a null result is not cached, so the next call tries
                        // again.
                        return@run generateDeviceId()?.also {
                            (locator as DiContainer).storage()
                                .setDeviceId(it.value)
                            WdkLogger.LogWriter.logInfo("Success! Device identifier was generated")
                            (locator as DiContainer).monitor()
                                .setCurrentEvent(ProcessEvent.DeviceIdFetching())
                        }
                    }
                    storedId
                }.also {
                    generatedIdentifier = it
                } }
            }
        }

    private fun generateDeviceId(): DeviceId? {
        // Draws from an inclusive range that starts at the same lower bound the ANDROID_ID path
        // adds.
        val generatedValue = (1500000000000000L..Long.MAX_VALUE).random()
        return if (generatedValue > 0) DeviceId(generatedValue) else null
    }

    val packageName: String?
        get() = if (trackingEnabled) {
            packageInfo.packageName
        } else {
            null
        }

    val screenSize: Size?
        get() {
            return if (trackingEnabled) {
                Size(
                    screenWidth.value,
                    screenHeight.value
                )
            } else {
                null
            }
        }

    val visitStart: VisitId?
        get() {
            // With session tracking on, the value is looked up again on every access from the
            // current website's entry, and is null without a sessionId or entry. Otherwise the
            // stored id is loaded only while nothing is cached.
            if (sessionTracking) {
                _visitStart = sessionId?.let { sessions[it]?.visitId }
            } else if (_visitStart == null) {
                val storedValue = (locator as DiContainer).storage().visitId
                _visitStart = if (storedValue > 0) VisitId(storedValue) else null
            }
            return _visitStart
        }

    val lastActivityTime: Long
        get() {
            return (locator as DiContainer).storage().activityTimestamp
        }

    val orientation: String
        get() = if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= 3) "t" else "p"

    val sequenceId: Long
        get() {
            return (locator as DiContainer).storage().nextSyncTime
        }

    val isSessionExpired: Boolean
        get() {
            return if (sessionTracking) {
                val id = sessionId
                if (id != null) {
                    val session = sessions[id]
                    // A website with no session entry counts as expired; the timeout is passed as
                    // minutes times 60.
                    session?.isExpired(sessionTimeoutMinutes * 60L) ?: true
                } else {
                    true
                }
            } else {
                val start: Long = (locator as DiContainer).storage().activityTimestamp
                val visitId = (locator as DiContainer).storage().visitId
                val currentTime = System.currentTimeMillis() * 1000
                // Example: a timeout of 30 gives 1,800,000,000; with start 10,000,000,000 and now
                // 11,000,000,000 the gap is 1,000,000,000, so the session is not expired. A
                // timestamp or visit id of zero or less, such as the -1 from clearLastActivity,
                // means expired.
                !(start > 0 && visitId > 0 && currentTime - start < sessionTimeoutMinutes * 60000000L)
            }
        }

    val osVersion: String?
        get() = if (trackingEnabled) Build.VERSION.RELEASE else null

    val appVersion: String?
        get() = if (trackingEnabled) packageInfo.versionName else null

    val installTime: Long?
        get() {
            return if (trackingEnabled) {
                try {
                    // Any failure is reported as an InstallationDate event and yields null instead
                    // of throwing.
                    context.packageManager.getPackageInfo(
                        context.packageName, 0
                    ).firstInstallTime
                } catch (e: Exception) {
                    (locator as DiContainer).monitor().setCurrentEvent(ProcessEvent.InstallationDate(e.message))
                    null
                }
            } else {
                null
            }
        }

    val deviceModel: String?
        get() = if (trackingEnabled) Build.BRAND + " " + Build.MODEL else null

    /**
     * A null id updates only the in-memory value and keeps the stored one.
     */
    fun setInstallationId(h1: String?) {
        this._installationId = h1
        h1?.let { (locator as DiContainer).storage().setUserId(it) }
    }

    fun setTrackingId(i: WebsiteId?) {
        _trackingId = i
        i?.let { (locator as DiContainer).storage().setWebsiteId(it) }
    }

    fun setTrackingEnabled(j1: Boolean) {
        // Storage is written and a log entry made only when the flag actually changes.
        if (trackingEnabled != j1) {
            WdkLogger.LogWriter.logInfo(" context info tracking." + if (j1) "Enable" else "Disable")
            trackingEnabled = j1
            (locator as DiContainer).storage().setInfoEnabled(j1)
        }
    }

    fun setSequenceId(l: Long) {
        (locator as DiContainer).storage().setNextSyncTime(l)
    }

    fun setTimeoutMinutes(b1: Int) {
        sessionTimeoutMinutes = b1
    }

    fun setSessionTracking(r: Boolean) {
        this.sessionTracking = r
        if (sessionTracking) {
            // Enabling replaces the in-memory map with the stored one; disabling keeps the map,
            // but the non-tracking paths ignore it.
            this.sessions = (locator as DiContainer).storage().eventCounts
        }
    }

    fun setPageViewId(l: Long) {
        (locator as DiContainer).storage().setPageViewId(l)
    }

    val visitSession: VisitId
        get() {
            // A visit id is the current time in milliseconds times 1000. VisitId(1) is returned
            // when the clock is not positive or there is no sessionId, and in those cases nothing
            // is stored or reset.
            val currentTime = System.currentTimeMillis() * 1000
            val generatedValue = VisitId(1)
            val visitId = if (currentTime > 0) VisitId(currentTime) else null

            if (visitId == null) {
                (locator as DiContainer).monitor().setCurrentEvent(ProcessEvent.VisitIdFetching())
                return generatedValue
            }

            val id = sessionId ?: return generatedValue
            _visitStart = visitId

            var isNeedToNullify = true

            // Page view and sequence ids are kept while another tracked session is still active
            if (sessionTracking) {
                // The resets are skipped if any other website still has an unexpired session; with
                // tracking off they always happen.
                sessions.forEach { session ->
                    if (session.key != sessionId && !session.value.isExpired(sessionTimeoutMinutes * 60L)) {
                        isNeedToNullify = false
                    }
                }
            }

            if (isNeedToNullify) {
                setPageViewId(0L)
                WdkLogger.LogWriter.logInfo("$sequenceId" + "PageViewID was nullified : ")
                setSequenceId(0L)
                WdkLogger.LogWriter.logInfo("SequenceID was nullified")
            }

            WdkLogger.LogWriter.logInfo("Start generating new visit session.")

            if (sessionTracking) {
                // The new session records this website's previous visit id and the current Date,
                // and the whole map is then persisted.
                val oldVisitId = sessions.get(id)?.visitId
                val newSession =
                        VisitSession(visitId, oldVisitId, Date()).also {
                            sessions[id] = it
                        }
                (locator as DiContainer).storage().setEventCounts(sessions)
                WdkLogger.LogWriter.logInfo("Success! Generated new visit session.")
                return newSession.visitId
            } else {
                (locator as DiContainer).storage().setVisitId(currentTime)
                WdkLogger.LogWriter.logInfo("Success! Generated new visit session.")
                return visitId
            }
        }

    /**
     * Keyed by website id and used only when session tracking is on; it is persisted through
     * storage's eventCounts.
     */
    private var sessions: HashMap<WebsiteId, VisitSession> = HashMap()

    /**
     * Uses the same milliseconds-times-1000 units that isSessionExpired compares against.
     */
    fun updateLastActivity() {
        (locator as DiContainer).storage().setActivityTimestamp(System.currentTimeMillis() * 1000)
    }

    /**
     * Writes -1, which makes isSessionExpired report expired in non-tracking mode.
     */
    fun clearLastActivity() {
        (locator as DiContainer).storage().setActivityTimestamp(-1)
    }

}
