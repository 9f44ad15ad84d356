package com.instabug.featuresrequest.network.service;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;

import org.json.JSONException;

/**
 * Sends feature requests to the Instabug API.
 */
public class FeatureRequestsService {

    private static final FeatureRequestsService INSTANCE = new FeatureRequestsService();
    private final NetworkManager networkManager = new NetworkManager();

    public static FeatureRequestsService getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the feature on the feature-requests networking thread; the callbacks get {@code true},
     * or the failure.
     */
    public void submitFeature(FeatureRequest feature, Request.Callbacks callbacks) {
        Request request;
        try {
            request = new Request.Builder()
                    .endpoint("/feature_reqs")
                    .method("POST")
                    .setRequestBodyJsonObject(feature.toJson())
                    .build();
        } catch (JSONException e) {
            callbacks.onFailed(e);
            return;
        }
        networkManager.doRequest("FEATURES_REQUEST", 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                callbacks.onSucceeded(Boolean.TRUE);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }
}
