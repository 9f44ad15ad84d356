/*
 * Clamps a limit at zero: -5 gives 0, and 7 stays 7.
 */
package com.instabug.library.util

/** Keeps a configured limit within what the SDK allows: never negative. */
open class LimitConstraintApplier {
    open fun applyConstraints(limit: Int): Int = limit.coerceAtLeast(0)
}
