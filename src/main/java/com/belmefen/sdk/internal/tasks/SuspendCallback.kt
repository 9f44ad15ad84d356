/*
 * Because invoke is an operator, callers write callback(value) from inside a coroutine.
 */
package com.belmefen.sdk.internal.tasks

/**
 * Receives the value of a request that succeeded.
 */
interface SuspendCallback<T> {
    suspend operator fun invoke(value: T)
}
