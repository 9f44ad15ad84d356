/*
 * The nullable Unit return type lets an implementation return either Unit or null.
 */
package com.belmefen.sdk.internal.tasks

import com.belmefen.sdk.HttpError

/**
 * Receives the HTTP errors of a request.
 */
internal interface ErrorCallback {
    fun onError(error: HttpError): Unit?
}
