/*
 * Decides whether the server's first-seen timestamp for the running app version must be fetched
 * and, when it must, asks FirstSeenRequester for it and saves the timestamp with its app version
 * in SettingsManager. The saved last app version works as the cache key: if it matches the running
 * version the request is skipped, and if it differs it is cleared and a fetch starts. A shared
 * fetching flag is set before the request goes out and cleared in the callbacks, so a second call
 * does not start an overlapping request unless it is forced. fetchFirstSeen is the entry point and
 * supplies the application context to requestFirstSeen.
 */
package com.instabug.library.firstseen;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONObject;

public class FirstSeenManager {

    private static FirstSeenManager instance;

    /**
     * True from the moment requestFirstSeen sends a request until one of its callbacks clears it;
     * non-forced checks return false while it is set.
     */
    boolean fetching = false;

    public static synchronized FirstSeenManager getInstance() {
        if (instance == null) {
            instance = new FirstSeenManager();
        }
        return instance;
    }

    /**
     * Used to decide if we need to sync first seen endpoint again
     */
    public boolean shouldRequestFirstSeen(Context context, boolean syncForceFirstSeen) {
        // A forced sync skips both the in-flight check and the version comparison, so it can start
        // a request while another is still running.
        if(syncForceFirstSeen) return true;
        if (fetching) {
            return false;
        }

        if (SettingsManager.getInstance().getLastAppVersion() != null) {
            String appVersion = DeviceStateProvider.getAppVersion(context);

            // For example, a stored "1.2" with a running "1.2" returns false. A stored "1.2" with
            // a running "1.3" falls through, clears the stored version and returns true.
            if (appVersion.equals(SettingsManager.getInstance().getLastAppVersion())) {
                return false;
            }

        }
        // Clearing the stored version makes later checks request again until a successful response
        // saves the version.
        SettingsManager.getInstance().setLastAppVersion(null);
        return true;

    }

    /**
     * Initiates a first_seen request using the application context
     *
     */
    public void fetchFirstSeen(boolean syncForceFirstSeen) {
        try {
            Context context = Instabug.getApplicationContext();
            if (context != null) {
                requestFirstSeen(context, syncForceFirstSeen);
            }

        } catch (Exception e) {
            // Any exception thrown while starting the request is logged and not rethrown.
            InstabugSDKLogger.e("IBG-Core", "json exception while fetching first_seen request" + e.getMessage());
        }
    }

    /**
     * Fetches the first seen timestamp of the current app version when needed.
     *
     */

    public synchronized void requestFirstSeen(final Context context, boolean syncForceFirstSeen) {
        // The check and the flag update run under the same lock, so only one of two concurrent
        // non-forced callers can pass it.
        if (!shouldRequestFirstSeen(context, syncForceFirstSeen)) return;
        fetching = true;
        FirstSeenRequester.getInstance().fetchFirstSeen(context, new Request.Callbacks<JSONObject, Throwable>() {

            private void handleFirstSeenFailure(Throwable throwable) {
                fetching = false;
                InstabugSDKLogger.e("IBG-Core", "Fetching first seen response ");
            }

            private void handleFirstSeenResponse(JSONObject response) {
                if (response != null) {
                    if (response.has("first_seen")) {
                        try {
                            long firstSeen = response.getLong("first_seen");

                            fetching = false;
                            // A value of -1 is not stored, and the app version stays cleared, so
                            // the next check requests again.
                            if (firstSeen != -1) {
                                SettingsManager.getInstance().setFirstSeen(firstSeen);
                                // The version is saved only together with a timestamp, and that
                                // makes later non-forced checks skip the request for this version.
                                SettingsManager.getInstance().setLastAppVersion(DeviceStateProvider.getAppVersion(context));
                            }

                        } catch (Exception e) {
                            InstabugSDKLogger.e("IBG-Core", "Something went wrong while parsing first_seen response");
                        }
                    } else {
                        fetching = false;
                        InstabugSDKLogger.v("IBG-Core", "first_seen response doesn't has a key first_seen");
                    }
                } else {
                    fetching = false;
                    InstabugSDKLogger.e("IBG-Core", "first_seen response is null");
                }
            }


            @Override
            public void onFailed(Throwable throwable) {
                handleFirstSeenFailure(throwable);
            }

            @Override
            public void onSucceeded(JSONObject response) {
                handleFirstSeenResponse(response);
            }
        });

    }

}
