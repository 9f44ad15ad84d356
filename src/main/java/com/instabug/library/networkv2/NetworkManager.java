/*
 * Sends the SDK's HTTP requests with HttpURLConnection. doRequest queues the work on a
 * PoolProvider executor chosen by type, where it takes the same path as doRequestOnSameThread.
 * send builds the URL, sets the token, headers and JSON body, and reads the answer into a
 * RequestResponse that holds text, a downloaded file or null. Each request is counted once on the
 * diagnostics manager, and the callbacks get exactly one call.
 */
package com.instabug.library.networkv2;

import androidx.annotation.Nullable;

import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.networkDiagnostics.manager.NetworkDiagnosticsManager;
import com.instabug.library.networkv2.request.AppTokenProvider;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the SDK's requests over HTTP. An endpoint is put under the base URL, which the system
 * property "instabug.baseUrl" can set.
 */
public class NetworkManager {

    /**
     * baseUrl reads this property on every send, so a change applies to later requests that have
     * no full URL.
     */
    public static final String BASE_URL_PROPERTY = "instabug.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://api.instabug.com/api/sdk/v3";
    private static final String APP_TOKEN_HEADER = "IBG-APP-TOKEN";
    /**
     * Used as both the connect timeout and the read timeout; running out throws an IOException
     * that ends in onFailed.
     */
    private static final int TIMEOUT_MILLIS = 15_000;

    /** Sends the request on the networking thread of the given name; the callbacks are called there. */
    public void doRequest(String type, int requestType, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        PoolProvider.getNetworkingSingleThreadExecutorService(type)
                .execute(() -> doRequestOnSameThread(requestType, request, callbacks));
    }

    public void doRequestOnSameThread(int requestType, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        // Without rate-limit awareness, a 429 becomes a RequestException with code 429, like any
        // other error code.
        doRequestOnSameThread(requestType, request, false, callbacks);
    }

    /**
     * Sends the request on the calling thread. With rateLimitAware, a 429 answer fails with a
     * RateLimitedException that carries the backend's period; otherwise it fails as any error.
     */
    public void doRequestOnSameThread(int requestType, Request request, boolean rateLimitAware,
                                      Request.Callbacks<RequestResponse, Throwable> callbacks) {
        RequestResponse response;
        NetworkDiagnosticsManager diagnostics = CoreServiceLocator.getNetworkDiagnosticsManager();
        try {
            response = send(request);
        } catch (IOException | RuntimeException e) {
            // URL, connection and timeout errors (IOException) and runtime errors end here: they
            // are counted as a failure and passed to onFailed as is, not wrapped.
            InstabugSDKLogger.e("IBG-Core", "Request " + request + " failed: " + e.getMessage());
            diagnostics.onRequestFailed();
            callbacks.onFailed(e);
            return;
        }
        int code = response.getResponseCode();
        // For example, 204 counts as a success, while 304 or 500 counts as a failure.
        if (code >= 200 && code < 300) diagnostics.onRequestSucceeded();
        else diagnostics.onRequestFailed();
        if (code >= 200 && code < 300) {
            callbacks.onSucceeded(response);
        } else if (code == 429 && rateLimitAware) {
            // A body of {"period":60} gives period 60; a missing, non-JSON or file body gives 0.
            callbacks.onFailed(new RateLimitedException(periodOf(response)));
        } else {
            callbacks.onFailed(new RequestException(code, "Request " + request + " got response code " + code));
        }
    }

    private static int periodOf(RequestResponse response) {
        Object body = response.getResponseBody();
        if (body instanceof String) {
            try {
                return new JSONObject((String) body).optInt("period", 0);
            } catch (Exception ignored) {
                // no period given
            }
        }
        return 0;
    }

    static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    private RequestResponse send(Request request) throws IOException {
        // Only GET and DELETE go without a body; their parameters go into the query string, while
        // other methods carry them in the JSON body from getRequestBody.
        boolean hasBody = !"GET".equals(request.getMethod()) && !"DELETE".equals(request.getMethod());
        // A non-null full URL wins; otherwise the endpoint is appended to the base URL with no
        // separator added, so it carries its own leading slash.
        String url = request.getUrl() != null ? request.getUrl() : baseUrl() + request.getEndpoint();
        // For example, GET with a=1 and b="x y" adds ?a=1&b=x+y, because URLEncoder form-encodes
        // spaces as plus signs.
        if (!hasBody && !request.getParameters().isEmpty()) url += "?" + query(request);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String token = appToken(request);
            // Set before the request's own headers, so a header of the same name replaces the
            // token, since setRequestProperty overwrites.
            if (token != null) connection.setRequestProperty(APP_TOKEN_HEADER, token);
            for (RequestParameter<?> header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            if (hasBody) {
                byte[] body = request.getRequestBody().toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Set after the request's headers, so it overrides any Content-Type the request
                // carried.
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Codes from 400 up are read from the error stream, which is null when the server sent
            // no body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            File file = request.getFileToDownload();
            // A file is written only for codes below 300 that have a stream, and FileOutputStream
            // overwrites it from the start; error answers are read as text and the file is left
            // untouched.
            if (file != null && code < 300 && in != null) {
                try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                    copy(input, out);
                }
                return new RequestResponse(code, file);
            }
            if (in == null) return new RequestResponse(code, null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = in) {
                copy(input, bytes);
            }
            return new RequestResponse(code, bytes.toString("UTF-8"));
        } finally {
            // Runs on every path, thrown IOExceptions included, after the body has been fully read
            // or written.
            connection.disconnect();
        }
    }

    /**
     * The request's own provider wins even if it returns null; without one, the early token from
     * SettingsManager is used unless default parameters are disabled, and then no token header is
     * sent.
     */
    @Nullable
    private static String appToken(Request request) {
        AppTokenProvider provider = request.getTokenProvider();
        if (provider != null) return provider.getAppToken();
        return request.isDefaultParametersDisabled() ? null : SettingsManager.getInstance().getEarlyAppToken();
    }

    /**
     * Joins form-encoded key=value pairs with & in the request's parameter order, keeping
     * duplicates.
     */
    private static String query(Request request) throws IOException {
        StringBuilder query = new StringBuilder();
        for (RequestParameter<?> parameter : request.getParameters()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until end of stream; the callers' try-with-resources close
        // the streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
