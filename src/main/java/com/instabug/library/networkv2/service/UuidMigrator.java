/*
 * Sends a request to the backend that moves a user's data from an old UUID to a new one.
 * migrateUuid builds a PUT request carrying both UUIDs plus the current user name and email, sends
 * it through a shared NetworkManager, and forwards the outcome to the caller. The singleton is
 * created lazily under a lock so all callers share one network manager.
 */
package com.instabug.library.networkv2.service;

import com.instabug.anr.network.a$a$$ExternalSyntheticOutline0;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.user.UserManagerWrapper;
import com.instabug.library.util.InstabugSDKLogger;

public class UuidMigrator {
    private NetworkManager networkManager;
    private static UuidMigrator instance;

    private UuidMigrator() {
        networkManager = new NetworkManager();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UuidMigrator getInstance() {
        if (instance == null) {
            instance = new UuidMigrator();
        }
        return instance;
    }

    public void migrateUuid(final String oldUuid, String newUuid, final Request.Callbacks callbacks) {
        // Any null argument makes the call a silent no-op, so no callback fires.
        if (oldUuid == null || newUuid == null || callbacks == null ) return;

        final Request request = buildMigrateUuidRequest(oldUuid, newUuid);
        networkManager.doRequest("CORE", 1, request, new Request.Callbacks() {
            @Override
            public void onSucceeded(Object result) {
                RequestResponse response = (RequestResponse) result;
                // A response without a body triggers neither callback, so the caller gets no
                // result for that case.
                if (response != null && response.getResponseBody() != null) {
                    InstabugSDKLogger.v("IBG-Core", a$a$$ExternalSyntheticOutline0.m(response,
                            new StringBuilder("migrateUUID request Succeeded, Response code: "), "IBG-Core",
                            "Response body: ").append(response.getResponseBody()).toString());

                    // Assumes the response body is a String; any other type would throw
                    // ClassCastException inside this callback.
                    callbacks.onSucceeded((String) response.getResponseBody());
                }
            }

            @Override
            public void onFailed(Object result) {
                Throwable throwable = (Throwable) result;
                // Logs the error with its message before passing the same throwable on to the
                // caller.
                com.instabug.bug.network.a$a$$ExternalSyntheticOutline0.m(throwable,
                        new StringBuilder("migrateUUID request got error: "), "IBG-Core", throwable);
                callbacks.onFailed(throwable);
            }
        });
    }

    /**
     * Name and email are read from the user manager when the request is built, so they reflect the
     * user at call time, not when the UUIDs were generated.
     */
    Request buildMigrateUuidRequest(String oldUuid, String newUuid) {
        Request.Builder builder = new Request.Builder()
                .hasUuid(false)
                .endpoint("/migrate_uuid")
                .method("PUT")
                .addParameter(new RequestParameter<>("old_uuid", oldUuid))
                .addParameter(new RequestParameter<>("new_uuid", newUuid))
                .addParameter(new RequestParameter<>("name", UserManagerWrapper.getUserName()))
                .addParameter(new RequestParameter<>("email", UserManagerWrapper.getUserEmail()));

        return builder.build();
    }
}
