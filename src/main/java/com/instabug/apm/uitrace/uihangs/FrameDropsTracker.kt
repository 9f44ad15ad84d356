/*
 * Counts dropped frames and UI hangs into a FrameDropsSnapshot while tracking is on. start loads
 * both thresholds, resets the calculator, creates a fresh snapshot and registers for frames; stop
 * only unregisters, so the snapshot stays readable until clearSnapshot.
 */
package com.instabug.apm.uitrace.uihangs

import android.view.Choreographer
import com.instabug.apm.cache.model.FrameDropsSnapshot
import com.instabug.apm.configuration.ApmConfigurationProvider

internal class FrameDropsTracker(
    private val configurationProvider: ApmConfigurationProvider,
    private val choreographer: FrameCallbackRegistry,
    private val frameDropsCalculator: FrameDropsCalculator
) : FrameDropsMonitor, Choreographer.FrameCallback {

    private var snapshot: FrameDropsSnapshot? = null
    private var isTracking = false
    /**
     * Stays at Float.MAX_VALUE until start, so no value can exceed it before configuration is
     * loaded.
     */
    private var refreshThreshold = Float.MAX_VALUE
    private var frameDurationThreshold = Float.MAX_VALUE

    /**
     * Records a UI hang only when a snapshot exists and the given value exceeds refreshThreshold.
     */
    private fun snapshotForFrame(frameTimeNanos: Long): FrameDropsSnapshot? = snapshot
        ?.takeIf { frameTimeNanos > refreshThreshold }
        ?.apply {
            addUiHang(frameTimeNanos)
        }

    private fun shouldStart(): Boolean = !isTracking && configurationProvider.isUiHangsEnabled()

    override fun stop() {
        if (isTracking) {
            isTracking = false
            choreographer.removeCallback(this)
        }
    }

    override fun getSnapshot(): FrameDropsSnapshot? = snapshot

    override fun clearSnapshot() {
        snapshot = null
    }

    override fun doFrame(frameTimeNanos: Long) {
        // A null calculator result records nothing; otherwise the value is added as dropped frames
        // and then also checked against refreshThreshold.
        frameDropsCalculator.calculateFrameDrop(frameTimeNanos, frameDurationThreshold)
            ?.toLong()
            ?.let { frameDrops ->
                snapshot?.addDroppedFrame(frameDrops)
                snapshotForFrame(frameDrops)
            }
    }

    override fun start() {
        if (shouldStart()) {
            refreshThreshold = configurationProvider.getRefreshThreshold()
            frameDurationThreshold = configurationProvider.getFrameDurationThreshold()
            isTracking = true
            frameDropsCalculator.reset()
            snapshot = FrameDropsSnapshot()
            choreographer.addCallback(this)
        }
    }
}
