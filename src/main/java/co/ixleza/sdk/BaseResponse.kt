/*
 * Pairs a nullable status code with a nullable typed response body.
 */
package co.ixleza.sdk

data class BaseResponse<T>(val code: Int?, val response: T?)
