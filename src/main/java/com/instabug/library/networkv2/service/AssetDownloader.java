/*
 * Downloads a remote asset into a local file through a single shared NetworkManager. downloadFile
 * builds a GET request from the entity's URL and target file, sends it, and reports back to the
 * caller. On success it hands the original entity back rather than the response, so the caller
 * reads the downloaded data from the entity's file.
 */
package com.instabug.library.networkv2.service;

import com.instabug.anr.network.a$a$$ExternalSyntheticOutline0;
import com.instabug.anr.network.a$b$$ExternalSyntheticOutline0;
import com.instabug.library.model.AssetEntity;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;

public class AssetDownloader {
    private final NetworkManager networkManager;
    /**
     * Created lazily on first getInstance call and reused afterwards.
     */
    private static AssetDownloader instance;

    private AssetDownloader() {
        networkManager = new NetworkManager();
    }

    public static AssetDownloader getInstance() {
        if (instance == null) {
            instance = new AssetDownloader();
        }
        return instance;
    }

    public void downloadFile(final AssetEntity assetEntity,
                             final Request.Callbacks callbacks) {
        // With a null entity or null callbacks the method returns silently and no callback ever
        // fires.
        if (assetEntity == null || callbacks == null) return;

        InstabugSDKLogger.d("IBG-Core", "Downloading file request");

        final Request request = buildDownloadRequest(assetEntity);

        networkManager.doRequestOnSameThread(3, request, new Request.Callbacks() {
            @Override
            public void onSucceeded(Object result) {
                RequestResponse response = (RequestResponse) result;
                // A null response triggers neither callback, so the caller is left waiting in that
                // case.
                if (response != null) {
                    InstabugSDKLogger.v("IBG-Core", a$a$$ExternalSyntheticOutline0.m(response,
                            new StringBuilder("downloadFile request onNext, Response code: "), "IBG-Core",
                            "Response body: ").append(response.getResponseBody()).toString());
                    // The caller receives the same entity it passed in, not the network response.
                    callbacks.onSucceeded(assetEntity);
                }
            }

            @Override
            public void onFailed(Object result) {
                Throwable error = (Throwable) result;
                a$b$$ExternalSyntheticOutline0.m(error, new StringBuilder("downloadFile request got error: "), "IBG-Core");

                // The failure is logged first and then forwarded unchanged to the caller.
                callbacks.onFailed(error);
            }
        });
    }

    /**
     * The request carries no UUID and skips default parameters, so it is a bare GET of the URL
     * with the response body saved to the entity's file.
     */
    Request buildDownloadRequest(AssetEntity assetEntity) {
        String url = assetEntity.getUrl();
        File fileToDownload = assetEntity.getFile();

        Request.Builder builder = new Request.Builder()
                .url(url)
                .method("GET")
                .fileToDownload(fileToDownload)
                .hasUuid(false)
                .disableDefaultParameters(true);

        return builder.build();
    }
}
