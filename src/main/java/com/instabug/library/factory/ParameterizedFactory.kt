/*
 * Unlike Factory, the product depends on an argument passed to each create call.
 */
package com.instabug.library.factory

/** Creates an R from a parameter P. */
interface ParameterizedFactory<P, R> {
    fun create(type: P): R
}
