/*
 * Holds one listener at a time: setting a new one replaces the old one, and null removes it.
 */
package com.instabug.apm.networkinterception.repository

/** The app's listener of captured network logs, if it set one. */
internal class NetworkInterceptionRepository {
    /**
     * Volatile, so a listener set on one thread is seen by other threads without locking.
     */
    @Volatile
    private var listener: NetworkLogListener? = null

    fun getNetworkLogListener(): NetworkLogListener? = listener

    fun setNetworkLogListener(listener: NetworkLogListener?) {
        this.listener = listener
    }
}

/** The app's view of a captured request; the listener may change its URL. */
class NetworkLogSnapshot(var url: String?)

/**
 * Returning null keeps the captured values, while a returned snapshot's url replaces the log's url
 * in NetworkLogListenerSanitizer.
 */
fun interface NetworkLogListener {
    fun onNetworkLogCaptured(networkLog: NetworkLogSnapshot): NetworkLogSnapshot?
}
