/*
 * Runs a request task on a background executor and repeats it with exponential backoff until a
 * response ends the loop or stop() is called. start() stores the callbacks in volatile fields and
 * submits a new loop only when the atomic running flag was false. Each pass sorts the response
 * code into one of three outcomes. Success-range codes and 409 end the loop with the final-success
 * callback, while server-range codes and 404 fire the error callbacks and end it. Other codes,
 * null responses and exceptions wait the current delay and retry.
 */
package co.ixleza.sdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class RetryingPusher<T>(
    private var delayMillis: Long,
    private val maxDelayMillis: Long,
    private val backoffMultiplier: Double,
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
) {
    /**
     * Assigned only when start() submits a loop, so stop() checks isInitialized first.
     */
    @Volatile
    lateinit var currentTask: Future<*>

    /**
     * Replaced on every start() call, even while a loop is already running, so that running loop
     * reports to the newest callback.
     */
    @Volatile
    private lateinit var currentOnFinalSuccess: (BaseResponse<T>?) -> Unit
    /**
     * One-shot callback: invokeErrorCallbacks() nulls it before invoking it, while onError fires
     * on every failure.
     */
    @Volatile
    private var onInitialError: (() -> Unit)? = null
    @Volatile
    private var onError: (() -> Unit)? = null

    @Volatile
    private var running: AtomicBoolean = AtomicBoolean(false)

    private fun invokeErrorCallbacks() {
        onError?.invoke()
        onInitialError?.also {
            onInitialError = null
            it.invoke()
        }
    }

    fun start(
        task: () -> BaseResponse<T>?,
        onFinalSuccess: (BaseResponse<T>?) -> Unit,
        onError: () -> Unit,
        onInitialError: () -> Unit,
    ) {
        this.currentOnFinalSuccess = onFinalSuccess
        this.onInitialError = onInitialError
        this.onError = onError

        // The flag is set as the task is submitted, so of two quick calls only the first starts one.
        if (running.compareAndSet(false, true)) {
            currentTask = executor.submit {
                // Each loop restarts from the configured delay. For example, with a delay of 1000,
                // a multiplier of 2.0 and a max of 5000, the waits are 1000, 2000, 4000, 5000,
                // 5000.
                var currentDelay = delayMillis

                WdkLogger.LogWriter.logDebug("Scheduling exponential timer with ${TimeUnit.MILLISECONDS.toSeconds(currentDelay)} repeating seconds")
                running.set(true)

                while (running.get()) {
                    try {
                        task()
                            ?.also {
                                WdkLogger.LogWriter.logDebug("${it.code}Received response with code : ")

                                when (it.code) {
                                    in EventTypes.getSuccessRange(), 409 -> {
                                        running.set(false)
                                        currentOnFinalSuccess(it)
                                        return@submit
                                    }
                                    else -> {
                                        // Error callbacks fire for every non-success response,
                                        // including the terminal 404 and server-range cases,
                                        // before the retry decision.
                                        invokeErrorCallbacks()

                                        when (it.code) {
                                            in EventTypes.getServerErrorRange(), 404 -> {
                                                running.set(false)
                                                return@submit
                                            }
                                            else -> {
                                                /**
                                                 * Repeatable error handling
                                                 * */
                                                sleepFor(currentDelay)
                                            }
                                        }
                                    }
                                }
                            }
                            ?: sleepFor(currentDelay)
                    } catch (exc: Exception) {
                        // A thrown exception is handled like a repeatable error: callbacks fire,
                        // then the loop waits and retries.
                        invokeErrorCallbacks()
                        WdkLogger.LogWriter.logError(
                            "${exc.message ?: exc.localizedMessage}Error during making request : ",
                            null
                        )
                        sleepFor(currentDelay)
                    }
                    // The delay grows geometrically up to maxDelayMillis, and coerceAtLeast(0.0)
                    // keeps a negative product from reaching Thread.sleep.
                    currentDelay = minOf(
                        currentDelay * backoffMultiplier,
                        maxDelayMillis.toDouble()
                    ).coerceAtLeast(0.0).toLong()
                }
            }
        } else {
            WdkLogger.LogWriter.logInfo("Pusher is busy or events pool is empty")
        }
    }

    /**
     * Error callbacks fire only when an unfinished task is cancelled, and the loop exits once it
     * reads running as false.
     */
    fun stop() {
        if (this::currentTask.isInitialized) {
            currentTask.apply {
                if (!isDone) {
                    cancel(true)
                    invokeErrorCallbacks()
                }
            }
        }

        running.set(false)
    }

    fun isRunning() = running.get()

    /**
     * An interrupt is logged and swallowed, so the loop carries on unless running has been
     * cleared.
     */
    private fun sleepFor(delay: Long) {
        try {
            WdkLogger.LogWriter.logDebug("Scheduling exponential timer with ${TimeUnit.MILLISECONDS.toSeconds(delay)} repeating seconds")
            Thread.sleep(delay)
        } catch (e: InterruptedException) {
            WdkLogger.LogWriter.logError(e.message ?: e.localizedMessage)
        }
    }
}
