/*
 * Single-operation use case, invoked like a function with its parameter.
 */
package com.instabug.apm.appflow.usecases

fun interface AppFlowUseCase<T> {
    operator fun invoke(param: T)
}
