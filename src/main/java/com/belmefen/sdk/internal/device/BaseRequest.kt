/*
 * Defines the base for device-scoped API requests: subclasses implement performRequest, and
 * execute runs it after checking that the SDK context exists, turning any thrown error into a
 * failed Result holding an HttpError. The shared helpers resolve the device id through fetchToken.
 * Unless the provider is already flagged as sent, fetchToken either looks up the existing device
 * or creates it, then parses the server's JSON back into the provider. The provider's sent flag is
 * the shared state that lets later calls skip the network round trip.
 */
package com.belmefen.sdk.internal.device

import android.util.Log
import androidx.appcompat.R
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.network.ApiClient
import com.belmefen.sdk.internal.network.HttpStatusException
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.DeviceIdProvider
import com.belmefen.sdk.internal.notification.DevicePayloadBuilder
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.tasks.RetryTaskCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.belmefen.sdk.internal.network.Pack
import org.json.JSONObject

abstract class BaseRequest {
    companion object {
        @JvmField
        var serviceLocator: ApiClient? = null
    }

    /**
     * Taken from System.nanoTime when the request is constructed, so it is only meaningful when
     * compared with other nanoTime readings.
     */
    @JvmField
    val createdAtNanos: Long = System.nanoTime()

    abstract suspend fun performRequest(): Any?

    suspend fun execute(): Result<Any?> {
        return try {
            // This throw happens inside the try, so the caller gets a failed Result wrapping
            // HttpError(e) rather than an uncaught exception.
            if (SdkManager.create().context == null) {
                throw IllegalStateException(
                    "startEngine() must be called first. " + "Make sure you're calling startEngine() from your " +
                        "Application's onCreate method.",
                )
            }

            if (BuildUtils.DEBUG) {
                Log.d("Marigold", "Running RequestRunnable: ${javaClass.canonicalName}")
            }

            Result.success(performRequest())
        } catch (e: Throwable) {
            // HttpStatusException keeps its status code; a 404 becomes HttpError(404, message),
            // with an empty message if the exception had none.
            val error: HttpError =
                when (e) {
                    is HttpError -> e
                    is HttpStatusException -> HttpError(e.statusCode, e.message ?: "")
                    else -> HttpError(e)
                }

            Result.failure(error)
        }
    }

    /**
     * A provider without an id fails with HttpError code -1 instead of sending a request with a
     * null id.
     */
    suspend fun getDeviceId(deviceIdProvider: DeviceIdProvider): String =
        deviceIdProvider.fetchId()
            ?: throw HttpError(-1, "Device ID is null")

    /**
     * Registers a new device, and sets sent only after the response has been parsed, so a failing
     * createDevice leaves the flag untouched.
     */
    suspend fun sendAndMark(deviceIdProvider: DeviceIdProvider): DeviceIdProvider {
        val api = Pack.apiClient()

        val builder = DevicePayloadBuilder()
        val payloadBuilder = builder.addGeoTrackingFlag()

        val response = api.api.createDevice(payloadBuilder.toPayload())
        // Write everything from the JSON to the deviceIdProvider
        DevicePayloadBuilder.parser.parseDevice(deviceIdProvider, response)
        deviceIdProvider.sent.set(true)
        return deviceIdProvider
    }

    @JvmField
    var retryDelayMillis = 500

    /**
     * Only a 404 HttpStatusException from the lookup falls back to creating the device; any other
     * error propagates to the caller.
     */
    suspend fun sendWithRetry(deviceIdProvider: DeviceIdProvider): DeviceIdProvider {
        try {
            val api = Pack.apiClient()

            val deviceId = getDeviceId(deviceIdProvider)
            val response = api.api.getDevice(deviceId)
            // Write everything from the JSON to the deviceIdProvider
            return DevicePayloadBuilder.parser.parseDevice(deviceIdProvider, response)
        } catch (error: Throwable) {
            val isDeviceNotFoundError =
                error is HttpStatusException && error.statusCode == 404

            if (isDeviceNotFoundError) {
                return sendAndMark(deviceIdProvider)
            }
            throw error
        }
    }

    /**
     * needsUpdate chooses between looking up the existing device (true) and creating a new one
     * directly (false).
     */
    suspend fun dispatch(deviceIdProvider: DeviceIdProvider): DeviceIdProvider =
        if (deviceIdProvider.needsUpdate()) {
            // Marked as sent before the lookup; a failure inside sendWithRetry clears the flag
            // again so a later call can retry.
            deviceIdProvider.sent.set(true)
            try {
                sendWithRetry(deviceIdProvider)
            } catch (e: Throwable) {
                deviceIdProvider.sent.set(false)
                throw e
            }
        } else {
            sendAndMark(deviceIdProvider)
        }

    suspend fun fetchToken(): DeviceIdProvider {
        val deviceIdProvider = R.string.b()
        // If it was already sent successfully, the request is skipped.
        if (deviceIdProvider.sent.get()) {
            return deviceIdProvider
        }

        // Reached only when sent is false.
        val result = dispatch(deviceIdProvider)
        // Creates the instance lazily so that its scope exists before the token task is launched.
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val scope: CoroutineScope =
            SdkManager.instance!!.scope
        // The token task is launched on a separate scope without waiting, so fetchToken returns
        // the dispatch result before the task finishes.
        scope.launch(CoroutineName("get_token")) {
            RetryTaskCoroutine(TokenResultHolder(), DeviceTokenUpdater(result), TokenTaskHandler).run()
        }
        return result
    }

    suspend fun resolveDeviceId(): String {
        // Fails with code -1 if the provider still has no id after dispatch.
        val token = fetchToken().fetchId() ?: throw HttpError(-1, "Device ID is null")
        return token
    }

    suspend fun storeJson(json: JSONObject) {
        val api = Pack.apiClient()
        // resolveDeviceId runs first, so this update may be preceded by a device lookup or
        // creation.
        api.api.updateDevice(resolveDeviceId(), json)
    }
}
