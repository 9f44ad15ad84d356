/*
 * Runs periodic location requests while tracking is enabled. A single-thread executor repeatedly
 * asks the container's event sink for a fix, passing the stored callback; it flushes the sink
 * instead when permissions are missing. The enabled flag starts from and is saved to preferences,
 * and each change of flag or listener reschedules the task.
 */
package co.ixleza.sdk.locationService

import android.content.Context
import co.ixleza.sdk.EventLocation
import co.ixleza.sdk.Identifiable
import co.ixleza.sdk.SdkLifecycle
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.di.DiContainer
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LocationService(private val locator: DiContainer): SdkLifecycle {

    private var enabled: Boolean = locator.sdkPreferences().isLocationEnabled
    /**
     * Ten minutes; serves both as the delay between runs and as the maximum age of a cached fix.
     */
    private val intervalMillis: Long = 600000
    private var scheduledTask: ScheduledFuture<*>? = null
    private val executor = ScheduledThreadPoolExecutor(1)
    private var callback: LocationCallbackAdapter? = null

    /**
     * LocationTracker casts its callback to this type before calling onLocation.
     */
    class LocationCallbackAdapter(private val listener: (EventLocation) -> Unit): Identifiable {
        fun onLocation(location: EventLocation) = listener.invoke(location)
    }

    /**
     * Replaces any running task. All calls share one single-thread executor.
     */
    private fun scheduleUpdates() {
        if (enabled) {
            // Only logged here; each run repeats the check.
            val hasPermission = locator.eventSink().hasPendingEvents()
            WdkLogger.LogWriter.logInfo("Location tracking started (${if (hasPermission) "with permission" else "without permission"})")
            scheduledTask?.cancel(true)
            // Initial delay 0 runs the first request at once; later runs start ten minutes after
            // the previous one ends.
            scheduledTask = executor.scheduleWithFixedDelay({
                if (locator.eventSink().hasPendingEvents()) {
                    locator.eventSink().saveEvent(intervalMillis, callback)
                } else {
                    locator.eventSink().flush()
                }
            }, 0, intervalMillis, TimeUnit.MILLISECONDS)
        } else {
            WdkLogger.LogWriter.logInfo("Location tracking stopped")
            scheduledTask?.cancel(true)
            locator.eventSink().flush()
            callback = null
        }
    }

    override fun isReady(): Boolean = enabled

    override fun setDebug(value: Boolean) {
        // Repeating the current value does nothing, so no reschedule or preference write happens.
        if (value != enabled) {
            enabled = value
            locator.sdkPreferences().setLocationEnabled(value)
            scheduleUpdates()
        }
    }

    /**
     * Replaces the listener and restarts the schedule, triggering an immediate request when
     * enabled.
     */
    override fun setListener(listener: (EventLocation) -> Unit) {
        callback = LocationCallbackAdapter(listener)
        scheduleUpdates()
    }

    override fun initialize(context: Context) = scheduleUpdates()

}
