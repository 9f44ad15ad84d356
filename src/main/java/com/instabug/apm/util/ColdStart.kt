/*
 * firstActivity is set once by the lifecycle callbacks' compareAndSet, and reported flips once, so
 * after the first true every call returns false.
 */
package com.instabug.apm.util

import java.util.concurrent.atomic.AtomicReference

/** The class of the first activity created in this process; its first UI trace is the cold start. */
internal object ColdStart {
    val firstActivity = AtomicReference<String?>(null)
    val reported = AtomicReference(false)
}

/** True once: for the first activity of the process, the first time it is asked. */
fun isColdStart(activityClass: Class<*>): Boolean =
    ColdStart.firstActivity.get() == activityClass.name && ColdStart.reported.compareAndSet(false, true)
