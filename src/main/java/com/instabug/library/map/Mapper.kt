/*
 * One-way conversion contract with a single method, from F to T.
 */
package com.instabug.library.map

/** Maps an F to a T. */
interface Mapper<F, T> {
    fun map(from: F): T
}
