/*
 * Declares the early crash switches and count limit, with a setter only for early capture.
 */
package com.instabug.early_crash.configurations

interface EarlyCrashConfigProvider {
    val isEnabled: Boolean
    val maxCount: Int
    val isReportingEnabled: Boolean
    val isEarlyCaptureEnabled: Boolean
    fun setEarlyCaptureEnabled(isEnabled: Boolean)
}
