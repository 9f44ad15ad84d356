/*
 * A single-method callback, so callers can pass a lambda.
 */
package com.instabug.apm.configuration.cp

/** Receives whether a feature's API is available to a cross-platform caller. */
fun interface FeatureAvailabilityCallback {
    fun invoke(isAvailable: Boolean)
}
