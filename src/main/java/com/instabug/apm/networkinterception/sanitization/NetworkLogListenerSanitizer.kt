/*
 * A Sanitizer step that maps the log to a snapshot, hands it to the app's listener and copies only
 * the url back.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.APMNetworkLog
import com.instabug.apm.networkinterception.repository.NetworkLogListener
import com.instabug.apm.networkinterception.repository.NetworkLogSnapshot
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.map.Mapper

/** Lets the app's listener see each captured request and take back its URL; a failing listener changes nothing. */
internal class NetworkLogListenerSanitizer(
    private val listener: NetworkLogListener,
    private val mapper: Mapper<APMNetworkLog, NetworkLogSnapshot>,
    private val logger: APMLogger2
) : Sanitizer<APMNetworkLog> {
    override fun sanitize(item: APMNetworkLog): APMNetworkLog {
        // runCatching covers both the mapper and the listener, so an exception from either is
        // logged and leaves the item unchanged. A returned snapshot with a null url sets the log's
        // url to null.
        runCatching { listener.onNetworkLogCaptured(mapper.map(item)) }
            .onSuccess { snapshot -> snapshot?.let { item.url = it.url } }
            .onFailure { logger.e("Network log listener failed", it) }
        // Always returns the same instance it was given, changed in place.
        return item
    }
}
