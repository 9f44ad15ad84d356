/*
 * Performs HTTP GET and JSON POST requests on a cached thread pool, and the caller blocks until
 * the response is in. Each request builds an instrumented HttpURLConnection and sets its method,
 * headers and timeouts before the first response access opens the connection. It then reads the
 * body through readResponse and disconnects in finally. Exceptions inside the try become a
 * response with code 500 and the exception message, so callers get a BaseResponse instead of a
 * thrown error.
 */
package co.ixleza.sdk.postman.pusher.builder

import co.ixleza.sdk.BaseResponse
import co.ixleza.sdk.HttpClient

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedInputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HttpPusher : HttpClient {
    /**
     * Created on the first request; threads are made as needed and reused between calls.
     */
    private val lazyExecutor: ExecutorService by lazy {
        Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    override fun fetch (url: URL, sdkVersion: String): BaseResponse<String> {
        val future = lazyExecutor.submit(
            Callable<BaseResponse<String>> {
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection

                val headers = HashMap<String, String>();
                // Sent on every GET: the caller's SDK version and a fixed platform name.
                headers["X-SDK-Version"] = sdkVersion
                headers["X-SDK-Platform"] = "android"

                for (entry in headers.keys) {
                    val value = headers[entry]
                    connection.setRequestProperty(entry, value);
                }

                return@Callable try {
                    connection.requestMethod = "GET";
                    connection.connectTimeout = 3 * 1000
                    connection.readTimeout = 3 * 1000

                    // Reading responseCode opens the connection and waits for the reply, so the
                    // method, header and timeout settings above must come first.
                    BaseResponse(
                        code = connection.responseCode,
                        response = readResponse(connection)
                    )
                } catch (exception: Exception){
                    BaseResponse(
                        code = 500,
                        response = exception.message
                    )
                } finally {
                    connection.disconnect()
                }
            }
        )
        // Blocks the calling thread until the Callable returns, so fetch behaves synchronously for
        // its caller.
        return future.get();
    }

    override fun fetchBlocking(url: URL, jsonString: String): BaseResponse<String> {
        val future = lazyExecutor.submit(
            Callable<BaseResponse<String>> {

                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                return@Callable try {
                    connection.requestMethod = "POST";
                    // Must run before outputStream is first used, because that opens the
                    // connection and doOutput must already be true.
                    connection.configureConnection();

                    connection.outputStream.use { os: OutputStream ->
                        val input = jsonString.toByteArray(StandardCharsets.UTF_8)
                        // The body is the JSON text encoded as UTF-8 and written in one call; use
                        // closes the stream before the response is read.
                        os.write(input, 0, input.size)
                    }

                    BaseResponse(
                        code = connection.responseCode,
                        response = readResponse(connection)
                    )
                } catch (exception: Exception){
                    BaseResponse(
                        code = 500,
                        response = exception.message
                    )
                } finally {
                    // Runs after readResponse has consumed the body, in the success and error
                    // cases alike.
                    connection.disconnect()
                }
            }
        )
        // Like fetch, waits here for the POST to finish.
        return future.get();
    }

    private fun readResponse(connection: HttpURLConnection): String {

        // Only 200 reads the normal body; every other status reads the error stream, or the normal
        // body when there is no error stream (a 202 has none).
        val bufferedInputStream = BufferedInputStream(if (connection.responseCode == 200)
            connection.inputStream
        else
            connection.errorStream ?: connection.inputStream)

        return bufferedInputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
    }

    private fun HttpURLConnection.configureConnection() {
        // Connect and read each time out after 3 seconds; the GET path sets the same values itself.
        connectTimeout = 3 * 1000
        readTimeout = 3 * 1000
        doInput = true
        doOutput = true

        setRequestProperty("Content-Type", "application/json; utf-8")
        setRequestProperty("Accept", "application/json")
    }
}
