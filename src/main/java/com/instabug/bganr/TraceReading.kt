/*
 * Turns a textual thread dump into a JSON report. TraceReader splits the stream into lines,
 * TraceLine classifies each one, and TraceAccumulator takes them in order, attaching frame lines
 * to the thread whose header came last. build then gives the main thread's frames as the error and
 * every kept thread as an entry of the dump array.
 */
package com.instabug.bganr

import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream

/** Reads a thread dump as its lines. */
internal class TraceReader {
    fun read(stream: InputStream): List<String> = stream.bufferedReader().readLines()
}

/**
 * One line of a thread dump: a thread's header ("name" prio=5 tid=1 Sleeping), one of its frames
 * ("at …" or "native: …"), or a detail.
 */
internal class TraceLine(line: String) {
    val text = line.trim()
    val isThreadHeader get() = text.startsWith("\"")
    val isFrame get() = text.startsWith("at ") || text.startsWith("native: ")
    val threadName get() = text.substringAfter('"').substringBefore('"')
    val threadState get() = text.substringAfterLast(' ')
}

/**
 * Builds a thread dump's report: the main thread's stack as the error (named by the exception,
 * with the message), and the first [maxThreads] threads, each with its first [maxFrames] frames.
 */
internal class TraceAccumulator(
    private val maxThreads: Int,
    private val maxFrames: Int,
    private val message: String,
    private val exception: String,
) {
    private class TraceThread(val name: String, val state: String, val frames: MutableList<String> = mutableListOf())

    private val threads = mutableListOf<TraceThread>()
    private var current: TraceThread? = null

    fun add(line: TraceLine) {
        if (line.isThreadHeader) {
            // Past maxThreads, a header sets current to null rather than leaving the previous
            // thread open, so the frames that follow are dropped instead of being added to the
            // wrong thread.
            current = TraceThread(line.threadName, line.threadState).takeIf { threads.size < maxThreads }?.also(threads::add)
        } else if (line.isFrame) {
            // Frames before any header or beyond maxFrames are ignored, and detail lines are never
            // stored.
            current?.frames?.takeIf { it.size < maxFrames }?.add(line.text)
        }
    }

    fun build(): Pair<JSONObject, JSONArray> {
        val error = JSONObject()
            .put("name", exception)
            .put("exception", "$exception: $message")
            .put("message", message)
            .put("stackTrace", threads.firstOrNull { it.name == "main" }?.frames?.joinToString("\n").orEmpty())
        val dump = JSONArray()
        threads.forEach { dump.put(JSONObject().put("name", it.name).put("state", it.state).put("stackTrace", it.frames.joinToString("\n"))) }
        return error to dump
    }
}
