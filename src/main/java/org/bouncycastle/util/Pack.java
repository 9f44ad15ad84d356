package org.bouncycastle.util;

import androidx.media3.common.Rating;

import com.belmefen.sdk.internal.device.BaseRequest;
import com.belmefen.sdk.internal.network.ApiClient;

/**
 * The messaging SDK's own helper under this name (bouncycastle is not on the class path): the
 * base URL of its device API and the API client for it.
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
        if (client == null || !a.equals(clientUrl) || !key.equals(client.getApiKey())) {
            client = new ApiClient(key);
            BaseRequest.serviceLocator = client;
            clientUrl = a;
        }
        return client;
    }
}
