/*
 * Adds invoke so that a provider can be called as provider(); the call delegates to invoked.
 */
package com.instabug.library.internal

/** The core's provider, called as a function. */
fun interface Provider<T> : com.instabug.library.internal.servicelocator.Provider<T> {
    operator fun invoke(): T = invoked()
}
