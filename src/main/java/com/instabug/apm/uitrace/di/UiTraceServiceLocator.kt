/*
 * Builds the UI-trace objects lazily, once per process. Both handlers share one repository, so one
 * frame-drops tracker and one map of open traces serve native and cross-platform traces alike. The
 * executor is the one exception and is fetched again on each use.
 */
package com.instabug.apm.uitrace.di

import android.os.Handler
import android.os.Looper
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.uitrace.activitycallbacks.CompositeUiTraceActivityCallbacks
import com.instabug.apm.uitrace.handler.CpUiTraceHandler
import com.instabug.apm.uitrace.handler.NativeUiTraceHandler
import com.instabug.apm.uitrace.repo.UiTraceRepository
import com.instabug.apm.uitrace.uihangs.ChoreographerFrameDispatcher
import com.instabug.apm.uitrace.uihangs.FrameDropsCalculator
import com.instabug.apm.uitrace.uihangs.FrameDropsTracker
import com.instabug.apm.util.device.DeviceStateProvider2
import com.instabug.library.tracking.InstabugInternalTrackingDelegate

/** The UI-trace parts: the lifecycle callbacks, the traces' repository and UI-hang tracker, and both handlers. */
internal object UiTraceServiceLocator {
    /**
     * Lazy, so the callbacks exist only once first asked for, and getActivityCallbacks always
     * returns this one instance.
     */
    private val callbacks by lazy { CompositeUiTraceActivityCallbacks() }

    /**
     * A getter and not a field: each read asks ApmDependencies again for the executor named
     * ui-trace-executor.
     */
    private val executor get() = ApmDependencies.getExecutor("ui-trace-executor")

    private val repository by lazy {
        val logger = ApmDependencies.getApmLogger()
        // The frame dispatcher gets a main-looper Handler together with the shared executor and
        // logger.
        val frameDispatcher = ChoreographerFrameDispatcher(Handler(Looper.getMainLooper()), executor, logger)
        // The only tracker in the process, since the repository is lazy and is shared by both
        // handlers.
        val tracker = FrameDropsTracker(ApmDependencies.getApmConfigurationProvider(), frameDispatcher, FrameDropsCalculator())
        UiTraceRepository(ApmDependencies.getDatabaseManager(), tracker)
    }

    val nativeUiTraceHandler by lazy {
        // Each handler gets its own DeviceStateProvider2, while both get the same repository.
        NativeUiTraceHandler(executor, repository, ApmDependencies.getApmConfigurationProvider(),
            ApmDependencies.getApmLogger(), DeviceStateProvider2())
    }

    val cpUiTraceHandler by lazy {
        CpUiTraceHandler(InstabugInternalTrackingDelegate.getInstance(), executor, ApmDependencies.getApmConfigurationProvider(),
            repository, ApmDependencies.getApmLogger(), DeviceStateProvider2())
    }

    /**
     * JvmStatic, so Java calls UiTraceServiceLocator.getActivityCallbacks() without going through
     * INSTANCE.
     */
    @JvmStatic
    fun getActivityCallbacks(): CompositeUiTraceActivityCallbacks = callbacks
}
