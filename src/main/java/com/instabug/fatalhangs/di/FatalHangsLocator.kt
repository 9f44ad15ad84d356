/*
 * Detects, stores and sends main-thread hangs. FatalHangsWatchdog runs on its own thread; when a
 * tick posted to the main looper is still pending after the sensitivity, it passes the hang to
 * HangsHandler, which writes it to HangsStore while the feature is on. HangsRepo later posts each
 * stored file and deletes it once sent. FatalHangsConfigurations caches the stored backend
 * settings and repro mode, and FatalHangsLocator builds one lazy instance of each part.
 */
package com.instabug.fatalhangs.di

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.logging.logError
import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.fatalhangs.model.FatalHang
import com.instabug.library.Instabug
import com.instabug.library.internal.storage.AttachmentManager
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.TimeUtils
import com.instabug.library.visualusersteps.ReproConfigurationsProvider
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The fatal hangs settings: the backend's "fatal_hangs" {enabled, sensitivity (ms)} and the repro
 * mode, kept in the "instabug_fatal_hangs" preferences.
 */
internal class FatalHangsConfigurations : ConfigurationsListener, ReproConfigurationsProvider {
    private val preferences
        get() = Instabug.getApplicationContext()?.getSharedPreferences("instabug_fatal_hangs", Context.MODE_PRIVATE)

    /**
     * Cached copies of the stored values, volatile so other threads see a refresh at once; they
     * stay off (false, 2000 ms, 0) until refresh runs.
     */
    @Volatile private var available = false
    @Volatile var sensitivityMillis = DEFAULT_SENSITIVITY
        private set
    @Volatile private var reproMode = 0

    /**
     * Needs both the backend's availability and crash reporting, e.g. available but with crash
     * reporting off gives false.
     */
    fun isEnabled(): Boolean = available && CrashReportingUtility.isCrashReportingEnabled()

    override val isReproStepsEnabled: Boolean
        get() = isEnabled() && reproMode > 0

    /** Reads the stored settings. */
    fun refresh() {
        val prefs = preferences ?: return
        available = prefs.getBoolean(KEY_AVAILABLE, false)
        sensitivityMillis = prefs.getLong(KEY_SENSITIVITY, DEFAULT_SENSITIVITY)
        reproMode = prefs.getInt(KEY_REPRO_MODE, 0)
    }

    /** Stores the "fatal_hangs" part of a features response. */
    fun onSessionData(featuresResponse: String) {
        // Text that isn't JSON is logged and stores nothing; a response without fatal_hangs stores
        // disabled and the 2000 ms default.
        runCatching {
            val config = JSONObject(featuresResponse).optJSONObject("fatal_hangs")
            preferences?.edit()
                ?.putBoolean(KEY_AVAILABLE, config?.optBoolean("enabled", false) ?: false)
                ?.putLong(KEY_SENSITIVITY, config?.optLong("sensitivity", DEFAULT_SENSITIVITY) ?: DEFAULT_SENSITIVITY)
                ?.commit()
        }.onFailure { logError("Couldn't read the fatal hangs configurations", it) }
        // Runs after a failed parse too, so the cached values always match what is stored.
        refresh()
    }

    /**
     * Only an Int under key 2 is stored; refresh reloads either way.
     */
    override fun handle(modes: Map<*, *>) {
        (modes[REPRO_FEATURE_KEY] as? Int)?.let { preferences?.edit()?.putInt(KEY_REPRO_MODE, it)?.commit() }
        refresh()
    }

    private companion object {
        const val KEY_AVAILABLE = "fatal_hangs_available"
        const val KEY_SENSITIVITY = "fatal_hangs_sensitivity"
        const val KEY_REPRO_MODE = "fatal_hangs_repro_mode"
        const val DEFAULT_SENSITIVITY = 2000L
        const val REPRO_FEATURE_KEY = 2
    }
}

/** The hangs found and not yet sent, one JSON file each under the attachments' "fatal_hangs". */
internal class HangsStore {
    /**
     * Null without a context, which makes save do nothing and list return empty.
     */
    private val directory: File?
        get() = Instabug.getApplicationContext()?.let(AttachmentManager::getAttachmentInternalDirectory)
            ?.let { File(it, "fatal_hangs") }

    fun save(hang: FatalHang) {
        val dir = directory ?: return
        dir.mkdirs()
        // Named by detection time, so a second hang from the same millisecond overwrites the first
        // one's file.
        File(dir, "${hang.detectedAt}.json").writeText(hang.toJson().toString())
    }

    /**
     * Names sort as text, so detection times with the same number of digits come oldest first.
     */
    fun list(): List<File> = directory?.listFiles()?.sortedBy(File::getName).orEmpty()

    fun clear() {
        list().forEach(File::delete)
    }
}

/** Keeps each hang the watchdog finds; drops the kept ones while the feature is off. */
internal class HangsHandler(private val configurations: FatalHangsConfigurations) {
    fun handle(hang: FatalHang, context: Context?) {
        if (context != null && configurations.isEnabled()) FatalHangsLocator.getHangsStore().save(hang)
    }

    fun handle(store: HangsStore) {
        // Kept hangs are deleted whenever this runs while the feature is off.
        if (!configurations.isEnabled()) store.clear()
    }
}

/** Sends the kept hangs to the backend (POST /fatal_hangs); each one sent is deleted. */
internal class HangsRepo(private val store: HangsStore, private val networkManager: NetworkManager) {
    fun flush() {
        // Each file is read, parsed and posted in name order; only a successful response deletes
        // it, so a failed one stays for the next flush.
        store.list().forEach { file ->
            val request = Request.Builder().endpoint("/fatal_hangs").method("POST")
                .setRequestBodyJsonObject(JSONObject(file.readText())).build()
            networkManager.doRequestOnSameThread(1, request, object : Request.Callbacks<RequestResponse, Throwable> {
                override fun onSucceeded(response: RequestResponse?) {
                    file.delete()
                }

                override fun onFailed(error: Throwable?) = logError("Fatal hang wasn't sent", error)
            })
        }
    }
}

/**
 * Watches the main thread: it posts a tick there and, when the tick hasn't run after the
 * sensitivity, reports one hang (with the main thread's stack) once the thread moves again.
 */
internal class FatalHangsWatchdog(
    private val sensitivityMillis: Long,
    private val listener: (FatalHang) -> Unit,
) : Thread("IBG-fatal-hangs-watchdog") {
    /**
     * The tick runs only when the main thread gets to its message queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            // Interrupting the thread ends the loop, either at this check or through the
            // InterruptedException thrown from sleep.
            while (!isInterrupted) {
                // A fresh flag per round, so a late tick from an earlier round can't mark this
                // one.
                val ticked = AtomicBoolean(false)
                val postedAt = TimeUtils.currentTimeMillis()
                mainHandler.post { ticked.set(true) }
                // Sleeps the full sensitivity even when the tick ran at once.
                sleep(sensitivityMillis)
                if (!ticked.get()) {
                    val stack = Looper.getMainLooper().thread.stackTrace.joinToString("\n")
                    // Kept now, so that a hang the app doesn't survive goes on a later start; then
                    // reported with how long the main thread stood still.
                    FatalHangsLocator.getHangsHandler().handle(FatalHang(postedAt, TimeUtils.currentTimeMillis() - postedAt, stack), Instabug.getApplicationContext())
                    // Polls every 50 ms until the tick runs. With a tick posted at 10,000 ms and
                    // run at 13,020 ms, the listener gets a duration of about 13,050 − 10,000 =
                    // 3,050 ms.
                    while (!ticked.get()) sleep(POLL_MILLIS)
                    listener(FatalHang(postedAt, TimeUtils.currentTimeMillis() - postedAt, stack))
                }
            }
        } catch (e: InterruptedException) {
            // stopped
        }
    }

    private companion object {
        const val POLL_MILLIS = 50L
    }
}

internal object FatalHangsLocator {
    private val configurations by lazy { FatalHangsConfigurations() }
    private val store by lazy { HangsStore() }
    private val handler by lazy { HangsHandler(configurations) }
    private val repo by lazy { HangsRepo(store, NetworkManager()) }
    /**
     * One background thread, so tasks given through getHangsExecutor run one at a time, in order.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    fun getCommonsConfigurations(): FatalHangsConfigurations = configurations
    fun getFatalHangsConfiguration(): FatalHangsConfigurations = configurations
    fun getHangsHandler(): HangsHandler = handler
    fun getHangsStore(): HangsStore = store
    fun getHangsRepo(): HangsRepo = repo
    fun getHangsExecutor(): Executor? = executor
    /**
     * The sensitivity is read once here; a later refresh reaches only watchdogs created
     * afterwards.
     */
    fun createWatchdog(listener: (FatalHang) -> Unit): Thread =
        FatalHangsWatchdog(configurations.sensitivityMillis, listener)
}
