/*
 * Subclasses put their sending work in start, the only abstract method.
 */
package com.instabug.library

/** A job that sends what a feature has kept to the backend. */
abstract class InstabugNetworkJob {
    abstract fun start()
}
