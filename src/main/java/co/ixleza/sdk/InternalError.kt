/*
 * Pairs an error key with an optional text value.
 */
package co.ixleza.sdk

data class InternalError(val key: String, val value: String?)
