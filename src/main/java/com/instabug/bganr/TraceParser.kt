package com.instabug.bganr

import com.instabug.commons.di.CommonsLocator
import java.io.InputStream

/**
 * Parses a thread dump stream under thread and frame limits.
 */
class TraceParser {

  /**
   * This method parses a stream of lines for a thread dump under the default limits.
   * returns the parsed result as a [Pair].
   */
  fun parseTrace(traceStream: InputStream, message: String, exception: String) =
    parseTraceWithLimits(traceStream, message, exception)

  /**
   * This method parses a stream of lines for a thread dump under the passed limits.
   * @param traceStream this is the raw stream of lines of the thread dump.
   * @param message Exception message, if any, caught from the anr stacktrace.
   * @param exception Exception name, if any, caught from the anr stacktrace.
   * @param maxThreads this the max number of threads to be parsed and included in the report.
   * @param maxFrames this is the max number of frames to be parsed for each thread in the report.
   * returns the parsed result as a [Pair].
   */
  @Suppress("SameParameterValue")
  fun parseTraceWithLimits(
    traceStream: InputStream,
    message: String,
    exception: String,
    maxThreads: Int = CommonsLocator.threadingLimitsProvider.a(),
    maxFrames: Int = CommonsLocator.threadingLimitsProvider.c(),
  ) = TraceAccumulator(maxThreads, maxFrames, message, exception)
    .also {
      // Blank lines are dropped before wrapping, so the accumulator only sees content lines; the
      // limits given are applied inside TraceAccumulator.
      TraceReader()
        .read(traceStream)
        .filterNot { line -> line.isBlank() }
        .map { TraceLine(it) }
        .forEach { line -> it.add(line) }
    }
    .build()
}
