package co.ixleza.sdk.other.log

/**
 * The kind of a buffered log entry.
 */
enum class LogType { INFO, DEBUG, WARN, ERROR }
