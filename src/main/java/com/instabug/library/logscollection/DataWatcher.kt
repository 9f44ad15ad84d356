/*
 * Contract keyed by integer watcher ids: register, unregister, and consent to cleansing per id.
 */
package com.instabug.library.logscollection

/**
 * Data that features watch by their ids: the data of past sessions is cleansed only once every
 * registered watcher has consented.
 */
interface DataWatcher {
    fun addWatcher(watcherId: Int)
    fun removeWatcher(watcherId: Int)
    fun consentOnCleansing(watcherId: Int)
}
