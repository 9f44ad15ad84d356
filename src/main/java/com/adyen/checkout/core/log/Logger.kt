/*
 * Each method forwards to android.util.Log and returns Log's int result.
 */
package com.adyen.checkout.core.log

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun v(tag: String, msg: String) = Log.v(tag, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
