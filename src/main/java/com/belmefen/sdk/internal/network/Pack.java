/*
 * Caches one ApiClient in BaseRequest.serviceLocator and builds a new one when there is none, or
 * when the base URL or the configured API key differs from the ones the cached client was built
 * with.
 */
package com.belmefen.sdk.internal.network;

import com.belmefen.sdk.internal.device.BaseRequest;
import com.belmefen.sdk.internal.notification.SdkManager;

/**
 * The base URL of the device API and the API client for it. The first commit imports it as
 * org.bouncycastle.util.Pack; it lives here because Robolectric brings the signed bcprov jar, whose
 * own Pack its security provider loads.
 */
public final class Pack {
    /** The base URL, set by startEngine. */
    public static String baseUrl = "";

    /**
     * The base URL in force when the cached client was built.
     */
    private static String clientUrl;

    private Pack() {
    }

    /** The API client for the current base URL and app key, built again when either changes. */
    public static synchronized ApiClient apiClient() {
        String key = SdkManager.create().getConfig().getApiKey();
        ApiClient client = BaseRequest.serviceLocator;
        String url = baseUrl;
        // Because the method is synchronized, concurrent callers cannot each build and store a
        // client.
        if (client == null || !url.equals(clientUrl) || !key.equals(client.getApiKey())) {
            client = new ApiClient(key);
            BaseRequest.serviceLocator = client;
            clientUrl = url;
        }
        return client;
    }
}
