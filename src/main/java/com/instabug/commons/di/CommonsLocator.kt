/*
 * Holds the single instances that the crash-side code shares; each is built lazily on first use,
 * and the same object is returned afterwards. The app's callback sits in a volatile field, so a
 * value set on one thread is seen by readers on others, while crashMetadataCallback always returns
 * the dispatcher object, never the app's callback.
 */
package com.instabug.commons.di

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.caching.WatchedSessionCacheDirectory
import com.instabug.commons.metadata.CrashSentCallbackDispatcher
import com.instabug.commons.session.SessionIncidentReporter
import com.instabug.commons.snapshot.CaptorsRegistry
import com.instabug.commons.utils.ThreadingLimitsProvider
import com.instabug.crash.OnCrashSentCallback
import com.instabug.library.visualusersteps.ReproCapturingProxy

/** The instances that the crash-side features share. */
object CommonsLocator {
    /** Hands each sent crash's metadata on to the app's callback. */
    val crashMetadataCallback: OnCrashSentCallback
        get() = CrashSentCallbackDispatcher

    /** The app's own callback for sent crashes, if it set one. */
    @Volatile
    private var userCrashMetadataCallback: OnCrashSentCallback? = null

    private val proxy by lazy { ReproCapturingProxy() }

    /**
     * The crash-side features share this one directory, and with it one set of watchers and
     * consents.
     */
    private val crashesCacheDir by lazy { WatchedSessionCacheDirectory("crashes") }

    private val registry by lazy { CaptorsRegistry() }

    private val linker by lazy { SessionIncidentReporter() }

    /** How much of a thread dump goes into a report. */
    val threadingLimitsProvider = ThreadingLimitsProvider()

    /** The crash-side features' files, one folder per session. */
    @JvmStatic
    fun getCrashesCacheDir(): SessionCacheDirectory = crashesCacheDir

    /**
     * One registry serves all features, so a captor started for one launcher is found again when
     * any launcher stops it.
     */
    @JvmStatic
    fun getCaptorsRegistry(): CaptorsRegistry = registry

    /** Links incidents to the sessions they happened in. */
    @JvmStatic
    fun getSessionLinker(): SessionIncidentReporter = linker

    /** Captures repro steps while a crash-side feature wants them. */
    @JvmStatic
    fun getReproProxy(): ReproCapturingProxy = proxy

    @JvmStatic
    fun getUserCrashMetadataCallback(): OnCrashSentCallback? = userCrashMetadataCallback

    @JvmStatic
    fun setUserCrashMetadataCallback(callback: OnCrashSentCallback?) {
        // Passing null clears the app's callback.
        userCrashMetadataCallback = callback
    }
}
