/*
 * Collects SDK log messages into an in-memory buffer and optionally echoes them to the Android
 * log. Each log call posts its entry to the main looper, so the buffer grows on the main thread in
 * posting order. It then prints to the console only if the caller passed a level: INFO prints
 * unless the global level is NONE, and DEBUG prints only when the global level is DEBUG.
 */
package co.ixleza.sdk

import android.os.Handler
import android.os.Looper
import android.util.Log
import co.ixleza.sdk.other.log.LogLevel
import co.ixleza.sdk.other.log.LogType

object WdkLogger {

    internal val mainHandler = Handler(
        Looper.getMainLooper()
    )

    internal val logBuffer:
            ArrayList<Pair<LogType, String>> = ArrayList()

    private var logLevel: LogLevel = LogLevel.INFO

    fun getLogLevel() = logLevel

    fun setLogLevel(logLevel: LogLevel) {
        WdkLogger.logLevel = logLevel
    }

    object LogWriter {

        fun printMessage(message: String, error: Boolean) {
            if (logLevel == LogLevel.NONE) {
                return
            }
            // The marker text is appended after the message, not placed before it.
            val messageWithTag = "$message[WDK] "
            if (error) {
                Log.e("WSDK_INFO", messageWithTag)
            } else {
                Log.i("WSDK_INFO", messageWithTag)
            }
        }

        fun printDebugMessage(message: String, error: Boolean = false) {
            if (logLevel != LogLevel.DEBUG) {
                return
            }
            val messageWithTag = "$message[WDK] "
            if (error) {
                Log.e("WSDK_DEBUG", messageWithTag)
            } else {
                Log.i("WSDK_DEBUG", messageWithTag)
            }
        }

        fun logInfo(message: String, level: LogLevel? = null) {
            postToBuffer(LogType.INFO, message)
            dispatchToConsole(false, level, message)
        }

        /**
         * Passes no level, so debug messages reach only the buffer and never the console.
         */
        fun logDebug(message: String) {
            postToBuffer(LogType.DEBUG, message)
            dispatchToConsole(false, null, message)
        }

        fun logWarn(message: String, level: LogLevel? = null) {
            postToBuffer(LogType.WARN, message)
            dispatchToConsole(false, level, message)
        }

        fun logError(message: String, level: LogLevel? = null) {
            postToBuffer(LogType.ERROR, message)
            dispatchToConsole(true, level, message)
        }

        private fun postToBuffer(type: LogType, message: String) {
            mainHandler.post {
                // Each entry starts with a newline, so joining the buffer gives one message per
                // line.
                logBuffer.add(Pair(type, "\n$message"))
            }
        }

        private fun dispatchToConsole(error: Boolean, level: LogLevel?, message: String) {
            when (level) {
                // A null level, or any level other than INFO and DEBUG, prints nothing.
                null -> {}
                LogLevel.INFO -> printMessage(message, error)
                LogLevel.DEBUG -> printDebugMessage(message, error)
                else -> {}
            }
        }
    }
}
