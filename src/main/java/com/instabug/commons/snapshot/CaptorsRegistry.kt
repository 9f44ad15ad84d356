/*
 * Shares captors between features: CaptorsRegistry keys each running captor by id with the
 * launcher ids that want it, starts it on the first request and shuts it down when the last
 * launcher leaves. StateSnapshotCaptor is one such captor; it writes its snapshot on the SDK's
 * scheduled executor from start until shutdown cancels the task.
 */
package com.instabug.commons.snapshot

import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.logging.runOrReportError
import com.instabug.library.util.TimeUtils
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Captures data while at least one feature (its launcher) wants it. */
interface Captor {
    val id: Int
    fun start()
    fun shutdown()
}

/** The running captors by id, each with the launchers that asked for it. */
class CaptorsRegistry {
    private val captors = mutableMapOf<Int, Pair<Captor, MutableSet<Int>>>()

    /** Starts the factory's captor for the launcher, unless it already runs. */
    @Synchronized
    fun start(launcherId: Int, factory: () -> Captor) {
        // The factory runs on every call. Its captor is started and kept only when none with the
        // same id runs; otherwise it is discarded, and the launcher joins the running one.
        val captor = factory()
        captors.getOrPut(captor.id) { captor.also(Captor::start) to mutableSetOf() }.second += launcherId
    }

    /** Drops the launcher from the captor, which stops once no launcher is left. */
    @Synchronized
    fun stop(launcherId: Int, captorId: Int) {
        // An unknown captor id changes nothing.
        val (captor, launchers) = captors[captorId] ?: return
        launchers -= launcherId
        if (launchers.isEmpty()) {
            captors.remove(captorId)
            captor.shutdown()
        }
    }
}

/**
 * Writes the app's state into the running session's folder of the crashes cache (snapshot.json)
 * at start and then every minute, so an incident read after the process died has the last state.
 */
class StateSnapshotCaptor : Captor {
    override val id = ID
    private var task: ScheduledFuture<*>? = null

    override fun start() {
        // The first write runs right away, then each later one a minute after the previous write
        // ends.
        task = PoolProvider.getInstance().scheduledExecutor.scheduleWithFixedDelay(::capture, 0, 1, TimeUnit.MINUTES)
    }

    override fun shutdown() {
        // cancel(false) lets a write that is already running finish.
        task?.cancel(false)
    }

    private fun capture() {
        runCatching {
            CommonsLocator.getCrashesCacheDir().currentSessionDirectory?.let { directory ->
                File(directory, SNAPSHOT_FILE).writeText(JSONObject().put("reported_at", TimeUtils.currentTimeMillis()).toString())
            }
        }.runOrReportError("Couldn't capture the state snapshot")
    }

    class Factory : () -> Captor {
        override fun invoke(): Captor = StateSnapshotCaptor()
    }

    companion object {
        const val ID = 1
        const val SNAPSHOT_FILE = "snapshot.json"
    }
}
