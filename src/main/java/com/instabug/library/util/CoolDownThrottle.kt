package com.instabug.library.util

/**
 * Not synchronized, so concurrent callers can both pass the check at the same instant.
 */
class CoolDownThrottle(private val coolDownPeriodMillis: Long) {

    private var lastInvocationTimeStampMillis: Long = 0

    /**
     * Invoke `invocation` if the cool down period has passed since the last invocation,
     * otherwise (or when `invocation` returns `null`) invoke `onCoolDown`.
     * @return The result of `invocation` or `null` if the cool down period has not passed.
     */
    fun <T> invoke(invocation: () -> T?, onCoolDown: () -> Unit = {}): T? {
        // Checking the window records the current time, so even a null result from invocation
        // starts a new cool-down.
        return when (validateCoolDownPeriodHasPassed()) {
            true -> invocation() ?: run {
                onCoolDown()
                null
            }
            else -> onCoolDown().let { null }
        }
    }

    private fun isTimeStampValid(timeStampMillis: Long): Boolean {
        // Strictly greater: with a 1000 ms period, a call at exactly 1000 ms after the last one is
        // still cooling down.
        return timeStampMillis - lastInvocationTimeStampMillis > coolDownPeriodMillis
    }

    /**
     * Side effect: a true result also resets the window, so calling this just to check consumes
     * the slot.
     */
    fun validateCoolDownPeriodHasPassed(): Boolean {
        val timeStamp = TimeUtils.currentTimeMillis()

        if (!isTimeStampValid(timeStamp)) {
            return false
        }

        lastInvocationTimeStampMillis = timeStamp
        return true
    }
}
