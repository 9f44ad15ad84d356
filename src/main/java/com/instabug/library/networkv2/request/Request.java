/*
 * Describes one HTTP request, built through Builder: a full URL or an endpoint under
 * NetworkManager's base URL, a method that defaults to GET, parameters, headers, an optional JSON
 * body, a token provider, a download file and two flags. The constructor copies the builder's
 * lists, so later builder calls leave a built Request unchanged. NetworkManager puts the
 * parameters into the query string for GET and DELETE; for other methods it sends getRequestBody,
 * which adds them to a fresh copy of the body on each call.
 */
package com.instabug.library.networkv2.request;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A request to the SDK's backend (an endpoint under the base URL) or to a full URL. */
public class Request {

    /**
     * NetworkManager calls exactly one of these per request, with RequestResponse for T and
     * Throwable for K.
     */
    public interface Callbacks<T, K> {
        void onSucceeded(T response);

        void onFailed(K error);
    }

    @Nullable private final String endpoint;
    @Nullable private final String url;
    private final String method;
    private final List<RequestParameter<?>> parameters;
    private final List<RequestParameter<?>> headers;
    @Nullable private final JSONObject requestBody;
    @Nullable private final AppTokenProvider tokenProvider;
    @Nullable private final File fileToDownload;
    private final boolean hasUuid;
    private final boolean defaultParametersDisabled;

    private Request(Builder builder) {
        endpoint = builder.endpoint;
        url = builder.url;
        method = builder.method;
        // Copied and wrapped: the getters' lists throw UnsupportedOperationException on change,
        // and later builder calls don't reach them.
        parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
        headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        // Kept by reference; getRequestBody copies it before adding parameters, so this object is
        // never changed here.
        requestBody = builder.requestBody;
        tokenProvider = builder.tokenProvider;
        fileToDownload = builder.fileToDownload;
        hasUuid = builder.hasUuid;
        defaultParametersDisabled = builder.defaultParametersDisabled;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public List<RequestParameter<?>> getParameters() {
        return parameters;
    }

    public List<RequestParameter<?>> getHeaders() {
        return headers;
    }

    @Nullable
    public AppTokenProvider getTokenProvider() {
        return tokenProvider;
    }

    @Nullable
    public File getFileToDownload() {
        return fileToDownload;
    }

    public boolean hasUuid() {
        return hasUuid;
    }

    public boolean isDefaultParametersDisabled() {
        return defaultParametersDisabled;
    }

    /** The JSON body: the given body object, with the parameters put on it. */
    public JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            // Copying through text gives a fresh object on each call, so parameters never pile up
            // across calls. For example, body {"a":1} with parameter b=2 gives {"a":1,"b":2}, and
            // a parameter named a replaces the body's value.
            if (requestBody != null) body = new JSONObject(requestBody.toString());
            for (RequestParameter<?> parameter : parameters) {
                // A null value is stored as JSON null, which keeps the key that put with null
                // would remove.
                body.put(parameter.getKey(), parameter.getValue() == null ? JSONObject.NULL : parameter.getValue());
            }
        } catch (JSONException ignored) {
            // the body stays as far as it was built
        }
        // On a JSONException, the parameters put before it stay; if the copy itself fails, the
        // result is an empty object.
        return body;
    }

    @Override
    public String toString() {
        // Used in NetworkManager's log and error messages; it never shows the parameters or the
        // body.
        return method + " " + (url != null ? url : endpoint);
    }

    public static class Builder {
        @Nullable private String endpoint;
        @Nullable private String url;
        private String method = "GET";
        private final List<RequestParameter<?>> parameters = new ArrayList<>();
        private final List<RequestParameter<?>> headers = new ArrayList<>();
        @Nullable private JSONObject requestBody;
        @Nullable private AppTokenProvider tokenProvider;
        @Nullable private File fileToDownload;
        private boolean hasUuid = true;
        private boolean defaultParametersDisabled;

        public Builder endpoint(@Nullable String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder url(@Nullable String url) {
            this.url = url;
            return this;
        }

        /**
         * Passed as is to setRequestMethod and matched exactly against "GET" and "DELETE", so
         * names must be upper-case: "get" makes setRequestMethod throw.
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Duplicates are kept: both appear in a query string, while in a JSON body the later value
         * wins.
         */
        public Builder addParameter(RequestParameter<?> parameter) {
            parameters.add(parameter);
            return this;
        }

        /**
         * A repeated name keeps only the last value, because each header goes through
         * setRequestProperty.
         */
        public Builder addHeader(RequestParameter<?> header) {
            headers.add(header);
            return this;
        }

        /**
         * Sent only for methods other than GET and DELETE; without a body, those methods still
         * send a JSON object built from the parameters.
         */
        public Builder setRequestBodyJsonObject(@Nullable JSONObject body) {
            requestBody = body;
            return this;
        }

        public Builder tokenProvider(@Nullable AppTokenProvider provider) {
            tokenProvider = provider;
            return this;
        }

        public Builder fileToDownload(@Nullable File file) {
            fileToDownload = file;
            return this;
        }

        public Builder hasUuid(boolean hasUuid) {
            this.hasUuid = hasUuid;
            return this;
        }

        /**
         * Matters only when there is no token provider: true means the request is sent without the
         * token header.
         */
        public Builder disableDefaultParameters(boolean disabled) {
            defaultParametersDisabled = disabled;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
