/*
 * A fun interface with operator invoke, so a task is run as task().
 */
package com.instabug.early_crash.network

/** Sends cached crashes. */
fun interface SyncTask {
    operator fun invoke()
}
