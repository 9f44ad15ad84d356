/*
 * Pairs an Error with an HTTP status code and compares errors by code, message and cause, so equal
 * failures match as keys in sets and maps.
 */
package com.belmefen.sdk

import java.net.HttpURLConnection

class HttpError : Error {
    @JvmField
    val statusCode: Int

    constructor(statusCode: Int, message: String?) : super(message) {
        this.statusCode = statusCode
    }

    /**
     * An error built from a cause alone records HTTP_OK (200) as its status code.
     */
    constructor(cause: Throwable?) : super(cause) {
        this.statusCode = HttpURLConnection.HTTP_OK
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        val err = (other as? HttpError) ?: return false
        if (statusCode != err.statusCode) {
            return false
        }
        if (this.message != err.message) {
            return false
        }
        if (this.cause != err.cause) {
            return false
        }
        return true
    }

    /**
     * Mixes the same three fields that equals compares, so equal errors hash alike.
     */
    override fun hashCode(): Int {
        var result = statusCode
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }
}
