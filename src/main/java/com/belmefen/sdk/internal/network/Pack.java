package com.belmefen.sdk.internal.network;

import androidx.media3.common.Rating;

import com.belmefen.sdk.internal.device.BaseRequest;

/**
 * The base URL of the device API and the API client for it. The first commit imports it as
 * org.bouncycastle.util.Pack; it lives here because Robolectric brings the signed bcprov jar, whose
 * own Pack its security provider loads.
 */
public final class Pack {
    /** The base URL, set by startEngine. */
    public static String a = "";

    private static String clientUrl;

    private Pack() {
    }

    /** The API client for the current base URL and app key, built again when either changes. */
    public static synchronized ApiClient a() {
        String key = Rating.a().getConfig().getApiKey();
        ApiClient client = BaseRequest.serviceLocator;
        String url = a;
        if (client == null || !url.equals(clientUrl) || !key.equals(client.getApiKey())) {
            client = new ApiClient(key);
            BaseRequest.serviceLocator = client;
            clientUrl = url;
        }
        return client;
    }
}
