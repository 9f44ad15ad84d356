/*
 * Adapts the ordered pool to OperationExecutor by keying every operation with execQId, so all work
 * from one instance goes to the same queue.
 */
package com.instabug.early_crash.threading

import com.instabug.library.util.threading.OrderedExecutorService
import java.util.concurrent.Callable

internal class OrderedExecutor(
    private val executor: OrderedExecutorService,
    private val execQId: String
) : OperationExecutor {

    override fun executeAsync(operation: () -> Unit) {
        executor.execute(execQId) { operation() }
    }

    override fun <T : Any?> executeBlocking(operation: () -> T): T {
        // get() blocks the caller until the queued operation finishes; an exception thrown by it
        // surfaces through the Future.
        return executor.submit(execQId, Callable { operation() }).get()
    }
}
