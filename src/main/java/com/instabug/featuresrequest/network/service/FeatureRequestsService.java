/*
 * Builds feature-request calls and hands them to the one NetworkManager held by the process-wide
 * instance. Submitting serializes the feature as the POST body and reduces any success to true.
 * Fetching sends the sort and ownership flags as parameters and parses the answer into
 * FeatureRequest objects. Both pass network failures on unchanged and touch neither UI nor caches,
 * so callers decide where results are applied.
 */
package com.instabug.featuresrequest.network.service;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends feature requests to the Instabug API and fetches the lists of them.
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
        // Serialization happens before any network call; if it fails, onFailed runs on the
        // caller's thread and nothing is sent.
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
                // The response body is not read; any success reports true.
                callbacks.onSucceeded(Boolean.TRUE);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }

    /**
     * GETs the feature requests on the feature-requests networking thread, top rated or recently
     * updated first, all of them or only the user's own; the callbacks get the list, or the failure.
     */
    public void fetchFeatures(boolean sortByTopRated, boolean myPosts, Request.Callbacks<List<FeatureRequest>, Throwable> callbacks) {
        // Both flags are sent as parameters on every call, including when they are false.
        Request request = new Request.Builder()
                .endpoint("/feature_reqs")
                .method("GET")
                .addParameter(new RequestParameter<>("sort_by_top_voted", sortByTopRated))
                .addParameter(new RequestParameter<>("my_posts", myPosts))
                .build();
        networkManager.doRequest("FEATURES_REQUEST", 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                List<FeatureRequest> features = new ArrayList<>();
                try {
                    // The body is read as a JSON string holding a feature_requests array; a
                    // missing key or an item that is not an object throws JSONException.
                    JSONArray list = new JSONObject((String) response.getResponseBody()).getJSONArray("feature_requests");
                    for (int i = 0; i < list.length(); i++) {
                        // Items keep the server's order, and an empty array gives an empty list,
                        // which still counts as success.
                        features.add(FeatureRequest.fromJson(list.getJSONObject(i)));
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    // One bad item fails the whole load, so callers never get a partial list.
                    callbacks.onFailed(e);
                    return;
                }
                callbacks.onSucceeded(features);
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }
}
