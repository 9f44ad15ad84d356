/*
 * Takes the log tag from the caller's simple class name, found at stack frame 1.
 */
package com.adyen.checkout.core.log

object LogUtil {
    /** The simple name of the calling class, as a log tag. */
    fun getTag(): String = Throwable().stackTrace[1].className.substringAfterLast('.')
}
