/*
 * A fun interface, so the buses can return a lambda that removes the subscriber.
 */
package com.instabug.library.core.eventbus.eventpublisher

/** A subscription that ends when disposed. */
fun interface IBGDisposable {
    fun dispose()
}
