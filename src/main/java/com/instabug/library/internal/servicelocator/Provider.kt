/*
 * Functional supplier: each invoked() call returns an instance, either fresh or shared, depending
 * on the implementation.
 */
package com.instabug.library.internal.servicelocator

/** Hands over an instance each time it is invoked. */
fun interface Provider<T> {
    fun invoked(): T
}
