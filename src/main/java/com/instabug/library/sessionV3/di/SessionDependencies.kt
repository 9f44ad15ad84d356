/*
 * Wires the v3 session's rating dialog detection around one shared instance: lazily built
 * configurations, plus a recorder and a detector that share them and an ordered IO executor.
 * startRatingDialogDetection acts only once; it keeps both configurations in step with each
 * features response, resets the recorder when a session finishes, and hands the detector to the
 * internal tracking delegate.
 */
package com.instabug.library.sessionV3.di

import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.sessionV3.configurations.RateDetectionConfigurations
import com.instabug.library.sessionV3.configurations.SessionConfigurations
import com.instabug.library.sessionV3.providers.AppDataProvider
import com.instabug.library.sessionV3.providers.SessionDataProvider
import com.instabug.library.sessionV3.ratingDialogDetection.KeyboardDurationDetector
import com.instabug.library.sessionV3.ratingDialogDetection.KeyboardEventListenerProvider
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogDetector
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogEventListener
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogManager
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogRecorder
import com.instabug.library.tracking.InstabugInternalTrackingDelegate
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import java.util.concurrent.Executor
import kotlin.properties.ReadWriteProperty

/**
 * Private, so the companion's instance is the only one and every caller shares its configurations,
 * recorder and detector.
 */
class SessionDependencies private constructor() {
    /** A session setting kept in the core's preferences. */
    fun preferenceProperty(key: String, defaultValue: Boolean): ReadWriteProperty<Any?, Boolean> =
        CoreServiceLocator.corePref(key, defaultValue)

    /**
     * Built on first use and then shared; Kotlin's default lazy is synchronized, so a concurrent
     * first use still builds only one.
     */
    internal val sessionConfigurations by lazy { SessionConfigurations() }
    internal val rateDetectionConfigurations by lazy { RateDetectionConfigurations() }

    /** Runs the session features' work in order, off the main thread. */
    private val sessionExecutor = Executor { PoolProvider.postOrderedIOTask("V3_SESSION_EXECUTOR", it) }

    val ratingDialogRecorder: RatingDialogRecorder by lazy {
        RatingDialogManager(AppDataProvider, rateDetectionConfigurations, sessionConfigurations, sessionExecutor)
    }

    /**
     * Shares the executor and both configurations with the recorder, so settings from a features
     * response reach both.
     */
    val ratingDialogDetector: RatingDialogEventListener by lazy {
        RatingDialogDetector(
            sessionExecutor,
            SessionDataProvider,
            KeyboardDurationDetector(KeyboardEventListenerProvider()),
            rateDetectionConfigurations,
            sessionConfigurations,
        )
    }

    private var ratingDialogSubscription: IBGDisposable? = null

    /**
     * Starts the in-app review dialog detection, once: the detector gets the activities that the
     * core's tracking sees, the settings follow the features response, and a session's end resets
     * the recorded rating-dialog API call.
     */
    @Synchronized
    fun startRatingDialogDetection() {
        // With @Synchronized, this check makes repeated or concurrent calls subscribe and register
        // only once.
        if (ratingDialogSubscription != null) return
        ratingDialogSubscription = IBGCoreEventSubscriber.subscribe { event ->
            if (event is IBGSdkCoreEvent.FeaturesFetched) {
                // A response that isn't valid JSON is skipped, and the stored settings stay as
                // they were.
                runCatching { JSONObject(event.response) }.onSuccess {
                    // Each handle overwrites its values, so keys missing from a response go back
                    // to the defaults: sessions on, detection off.
                    sessionConfigurations.handle(it)
                    rateDetectionConfigurations.handle(it)
                }
            } else if (event == IBGSdkCoreEvent.Session.SessionFinished) {
                // Reading ratingDialogRecorder here builds it if nothing has built it yet.
                ratingDialogRecorder.reset()
            }
        }
        InstabugInternalTrackingDelegate.getInstance().setRatingDialogEventListener(ratingDialogDetector)
    }

    companion object {
        /**
         * Exposes instance to Java as a static field, SessionDependencies.instance.
         */
        @JvmField
        val instance = SessionDependencies()
    }
}
