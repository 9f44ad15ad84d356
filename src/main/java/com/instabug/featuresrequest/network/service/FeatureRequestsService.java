package com.instabug.featuresrequest.network.service;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.threading.PoolProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends feature requests to the Instabug API. The system property {@code instabug.baseUrl} points
 * it at another server.
 */
public class FeatureRequestsService {

    private static final String DEFAULT_BASE_URL = "https://api.instabug.com/api/sdk/v3";
    private static final FeatureRequestsService INSTANCE = new FeatureRequestsService();

    public static FeatureRequestsService getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the feature on an IO thread; the callbacks get {@code true}, or the failure.
     */
    public void submitFeature(FeatureRequest feature, Request.Callbacks callbacks) {
        PoolProvider.postIOTask(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(System.getProperty("instabug.baseUrl", DEFAULT_BASE_URL) + "/feature_reqs");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(feature.toJson().toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    callbacks.onSucceeded(Boolean.TRUE);
                } else {
                    callbacks.onFailed(new IOException("Feature request failed with code " + code));
                }
            } catch (Exception e) {
                callbacks.onFailed(e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }
}
