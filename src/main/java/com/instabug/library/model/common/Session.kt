/*
 * Requires only a string id from every core session.
 */
package com.instabug.library.model.common

/** A core session, known by its id. */
interface Session {
    val id: String
}
