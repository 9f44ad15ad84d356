/*
 * Builds a W3C traceparent value from the current timestamp and a random int used as the pid.
 * invoke reads each injected provider once, and the private formatter turns both numbers into
 * fixed-width hex and fills a template with them. Every part of the result is derived from just
 * those two values.
 */
package com.instabug.apm.networkinterception.external_network_trace

import com.instabug.apm.di.DependencyProvider
import kotlin.math.abs

internal class W3CFormatDetailsProvider(
    private val timestampProvider: DependencyProvider<Long>,
    private val randomIntProvider: DependencyProvider<Int>
) : DependencyProvider<W3CFormatDetails> {

    override fun invoke(): W3CFormatDetails {
        val time = timestampProvider()
        val pid = randomIntProvider().toLong()
        return W3CFormatDetails(
            pid = pid,
            timestampSeconds = time,
            traceFormat = W3CTraceParentIdFormat.format(
                timestamp = time,
                pid = pid
            )
        )
    }

    private object W3CTraceParentIdFormat {

        private const val TRACE_ID_FORMAT = "00-{trace-id}-{parent-id}-01"
        private const val TIMESTAMP_PID_FORMAT = "{timestamp}{pid}{timestamp}{pid}"

        private const val PARENT_ID_FORMAT = "4942472d{pid}"
        private const val TIMESTAMP_KEY = "{timestamp}"
        private const val PID_KEY = "{pid}"
        private const val TRACE_ID_KEY = "{trace-id}"
        private const val PARENT_ID_KEY = "{parent-id}"

        /**
         * Each hex part is forced to exactly 8 characters.
         */
        private const val HEX_VALUE_BIT_SIZE = 8

        fun format(
            timestamp: Long,
            pid: Long
        ): String {
            val hexPid = pid.toString(16).padHexToBitSize()
            val hexTime = timestamp.toString(16).padHexToBitSize()

            // Example: timestamp hex 1a2b3c4d and pid 255 (hex 000000ff) give the 32-character
            // trace id 1a2b3c4d000000ff1a2b3c4d000000ff.
            val traceId = TIMESTAMP_PID_FORMAT
                .replace(TIMESTAMP_KEY, hexTime)
                .replace(PID_KEY, hexPid)

            // With pid 255 the parent id is 4942472d000000ff, which is 16 characters long.
            val parentId = PARENT_ID_FORMAT.replace(PID_KEY, hexPid)

            return TRACE_ID_FORMAT
                .replace(TRACE_ID_KEY, traceId)
                .replace(PARENT_ID_KEY, parentId)
        }

        /**
         * Left-pads with zeros up to 8 characters, so ff becomes 000000ff; longer strings keep
         * only their last 8 characters, so 123456789 becomes 23456789.
         */
        private fun String.padHexToBitSize(): String {
            val padDiff = HEX_VALUE_BIT_SIZE - this.length
            return when {
                padDiff > 0 -> {
                    buildString {
                        repeat(times = padDiff) {
                            append("0")
                        }
                        append(this@padHexToBitSize)
                    }
                }

                // Reached only when the length is exactly 8.
                padDiff >= 0 -> {
                    this
                }

                else -> this.substring(startIndex = abs(padDiff))
            }
        }
    }
}
