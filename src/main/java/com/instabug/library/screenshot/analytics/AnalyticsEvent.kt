package com.instabug.library.screenshot.analytics

/** What the screenshot capturing tells its analytics. */
sealed class AnalyticsEvent {
    /** A capture failed, with the error's code. */
    class ErrorEvent(val errorCode: String) : AnalyticsEvent()
}
