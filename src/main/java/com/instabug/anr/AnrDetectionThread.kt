/*
 * The thread keeps its only shared state in the AnrStateHolder it is given. The volatile flag is
 * set when a report goes out and cleared by the next round whose tick ran, so a block spanning
 * several rounds is reported once.
 */
package com.instabug.anr

import android.os.Handler
import android.os.Looper
import com.instabug.anr.model.AnrIncident
import java.util.concurrent.atomic.AtomicBoolean

/** Whether the main thread's current block was already reported, so one block gives one ANR. */
internal class AnrStateHolder {
    @Volatile
    var isAnrReported = false
}

/**
 * Watches the main thread: it posts a tick there and, when the tick hasn't run after the
 * threshold, reports an ANR through the delegate, once per block. Interrupting it ends it.
 */
internal class AnrDetectionThread(
    private val delegate: AnrPluginDelegate,
    private val snapshot: AnrIncident.AnrSnapshot,
    private val stateHolder: AnrStateHolder,
) : Thread("IBG-anr-detection") {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            while (!isInterrupted) {
                // A fresh flag each round means a late tick from an earlier round cannot mark this
                // round as answered.
                val ticked = AtomicBoolean(false)
                mainHandler.post { ticked.set(true) }
                // Example with 5000 ms: a main thread stuck for 12 s misses round one and is
                // reported. Round two also misses, but the flag is already set. The queued ticks
                // run at 12 s, so round three sees its tick and clears the flag. Interrupting the
                // sleep throws InterruptedException and ends run.
                sleep(THRESHOLD_MILLIS)
                if (ticked.get()) {
                    stateHolder.isAnrReported = false
                } else if (!stateHolder.isAnrReported) {
                    stateHolder.isAnrReported = true
                    delegate.reportAnr(snapshot.capture(THRESHOLD_MILLIS))
                }
            }
        } catch (e: InterruptedException) {
            // stopped
        }
    }

    companion object {
        const val THRESHOLD_MILLIS = 5000L
    }
}
