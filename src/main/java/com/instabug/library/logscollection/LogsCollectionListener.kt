/*
 * Single-method callback; the invoke operator lets callers call it like a function.
 */
package com.instabug.library.logscollection

/** Runs when the SDK collects its logs, such as at a feature's start. */
fun interface LogsCollectionListener {
    operator fun invoke()
}
