/*
 * Builds a GET request to /first_seen carrying the app version header, sends it through a
 * NetworkManager, and converts the raw network response into a JSONObject for the caller's
 * callbacks. A 200 response with a body is parsed as JSON, and a 200 response with no body yields
 * an empty JSONObject. Any other status code, a JSON parse error or a network failure reaches the
 * caller as onFailed. The class is a lazily created singleton that owns a single NetworkManager
 * reused for every request.
 */
package com.instabug.library.firstseen;

import android.content.Context;

import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstSeenRequester {

    private static FirstSeenRequester instance;

    /**
     * Created once with the singleton and reused for every first-seen request.
     */
    private final NetworkManager networkManager = new NetworkManager();


    private FirstSeenRequester() {
    }

    public static FirstSeenRequester getInstance() {
        if (instance == null) {
            instance = new FirstSeenRequester();
        }
        return instance;
    }


    public void fetchFirstSeen(Context context, Request.Callbacks<JSONObject, Throwable> callbacks) {
        // With a null context or null callbacks, nothing is sent and neither callback is called.
        if (context == null || callbacks == null) {
            return;
        }
        InstabugSDKLogger.d("IBG-Core", "fetch first_seen");

        Request.Builder builder = new Request.Builder()
                .endpoint("/first_seen")
                .method("GET");
        addAppVersionHeader(context, builder);
        Request request = builder.build();
        InstabugSDKLogger.d("IBG-Core", "First seen request started: " + request);
        // The request is sent asynchronously, and the results arrive in the inner callbacks, which
        // convert them for the caller's callbacks.
        networkManager.doRequest("CORE",
                1, request, new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse response) {
                        if (response != null) {
                            InstabugSDKLogger.d("IBG-Core", "getCurrentAppVersionFirstSeen Succeeded, Response code: " + response.getResponseCode());
                            InstabugSDKLogger.v("IBG-Core", "Response: " + response);

                            // Only 200 counts as success. A 204 or 304, for example, becomes
                            // onFailed with that code in the message.
                            if (response.getResponseCode() == 200) {
                                try {
                                    // A null body gives an empty JSONObject. FirstSeenManager
                                    // treats that as a response without the first_seen key.
                                    if (response.getResponseBody() != null)
                                        callbacks.onSucceeded(new JSONObject((String) response.getResponseBody()));
                                    else
                                        callbacks.onSucceeded(new JSONObject());
                                } catch (JSONException e) {
                                    InstabugSDKLogger.e("IBG-Core", "getCurrentAppVersionFirstSeen got JSONException: " + e.getMessage(), e);
                                    // A body that is not valid JSON is reported as a failure, not
                                    // as a success.
                                    callbacks.onFailed(e);
                                }
                            } else {
                                Throwable t = new Throwable("getCurrentAppVersionFirstSeen got error with response code:" + String.valueOf(response.getResponseCode()));
                                callbacks.onFailed(t);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        InstabugSDKLogger.e("IBG-Core", "getCurrentAppVersionFirstSeen got error: " + throwable.getMessage(), throwable);
                        callbacks.onFailed(throwable);
                    }
                });

    }

    /**
     * Adds the current app version as a request header.
     */
    private void addAppVersionHeader(Context context, Request.Builder builder) {
        // Sends the running app version, the same value FirstSeenManager compares and stores, so
        // the server can answer for that version.
        builder.addHeader(new RequestParameter<>("app-version", DeviceStateProvider.getAppVersion(context)));
    }

}
