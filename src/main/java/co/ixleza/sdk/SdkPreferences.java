/*
 * Declares the store for SDK settings and runtime values: timeouts, debug, opt-out and tracking
 * flags, intensity, website id, request, sync and session times, tokens, user id, and per-website
 * VisitSession maps. Most values have a getter and setter pair. Startup time, install time, retry
 * count, sync time and device id are only read here, while app version, opt-out and session
 * timeout are only written.
 */
package co.ixleza.sdk;

import co.ixleza.sdk.models.metrics.Intensity;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public interface SdkPreferences {
    long getStartupTime();
    void setTimeoutMillis(long timeoutMillis);
    long getTimeoutMillis();
    void setDebugMode(boolean enabled);
    boolean isDebugMode();
    void setOptOut(boolean enabled);
    boolean isTrackingEnabled();
    void setTrackingEnabled(boolean enabled);
    void setIntensity(@NotNull Intensity intensity);
    @NotNull
    Intensity getIntensity();
    void setAppVersion(@NotNull String version);
    void setWebsiteId(@NotNull WebsiteId websiteId);
    WebsiteId getWebsiteId();
    void setLastRequestTime(long time);
    long getLastRequestTime();
    void setSessionToken(@NotNull String sessionToken);
    String getSessionToken();

    int getRetryCount();
    void setUserId(@NotNull String userId);
    String getUserId();
    void clearUserId();

    void setVisitTimeout(long timeout);
    long getVisitTimeout();

    void setBatchWindow(long window);
    long getBatchWindow();

    void setSessionTimeout(long timeout);

    void setSessionStart(long sessionStart);
    long getSessionStart();

    long getSyncTime();
    void setNextSyncTime(long nextSyncTime);
    long getNextSyncTime();

    /**
     * Uses the same map type that setWebsiteSettings takes, keyed by WebsiteId.
     */
    @NotNull
    HashMap<WebsiteId, VisitSession> getEventCounts();

    boolean isFirstLaunch();
    void setLastSyncTime(long lastSyncTime);

    void reset();
    void setWebsiteSettings(@NotNull HashMap<WebsiteId, VisitSession> websiteSettings);

    long getInstallTime();
    /**
     * Returns a String rather than the DeviceId type.
     */
    String getDeviceId();
}
