package com.instabug.commons.di

import com.instabug.commons.metadata.CrashSentCallbackDispatcher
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

    /** Captures repro steps while a crash-side feature wants them. */
    @JvmStatic
    fun getReproProxy(): ReproCapturingProxy = proxy

    @JvmStatic
    fun getUserCrashMetadataCallback(): OnCrashSentCallback? = userCrashMetadataCallback

    @JvmStatic
    fun setUserCrashMetadataCallback(callback: OnCrashSentCallback?) {
        userCrashMetadataCallback = callback
    }
}
