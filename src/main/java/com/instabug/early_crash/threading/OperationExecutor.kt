/*
 * Runs cache operations either inline on the calling thread or on a shared ordered pool under one
 * fixed queue id. Callers pick syncExecutor or asyncExecutor from the companion. Each is built on
 * first access and then reused.
 */
package com.instabug.early_crash.threading

import com.instabug.library.util.threading.PoolProvider

interface OperationExecutor {

    fun executeAsync(operation: () -> Unit)

    fun <T : Any?> executeBlocking(operation: () -> T): T

    private class InlineExecutor : OperationExecutor {

        /**
         * Runs the operation on the caller's thread before returning, so nothing is actually
         * deferred.
         */
        override fun executeAsync(operation: () -> Unit) {
            operation()
        }

        override fun <T : Any?> executeBlocking(operation: () -> T): T {
            return operation()
        }
    }

    companion object Executors {

        private val syncExecutorLazy = lazy { InlineExecutor() }
        /**
         * Every access after the first returns this same instance, so all async operations share
         * one queue id.
         */
        private val asyncExecutorLazy = lazy {
            val orderedEx = PoolProvider.getInstance().orderedExecutor
            OrderedExecutor(orderedEx, "early-crashes-cache-op-exec")
        }

        val syncExecutor: OperationExecutor
            get() = syncExecutorLazy.value

        val asyncExecutor: OperationExecutor
            get() = asyncExecutorLazy.value
    }
}
