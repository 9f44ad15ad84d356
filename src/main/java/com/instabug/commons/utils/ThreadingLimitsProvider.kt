/*
 * Both a and c return the fixed value 200.
 */
package com.instabug.commons.utils

/** The limits of a parsed thread dump: [a] threads, [c] frames per thread. */
class ThreadingLimitsProvider {
    fun a(): Int = 200

    fun c(): Int = 200
}
