package co.ixleza.sdk

import co.ixleza.sdk.models.metrics.Intensity

/**
 * Key-value settings store for the SDK.
 */
interface SdkPreferences {
    fun setUserId(userId: String?)
    fun setPostResult(postResult: String?)
    fun setLocationEnabled(enabled: Boolean)
    fun setWebsiteId(websiteId: WebsiteId)
    fun setAdvertiseObserveEnabled(enabled: Boolean)
    fun setInfoEnabled(enabled: Boolean)
    fun setSdkErrors(value: String)
    fun setNextSyncTime(time: Long)
    fun setNetworkState(state: Long)
    fun setPageViewId(pageViewId: Long)
    fun setDeviceId(deviceId: Long)
    fun setLostConnectionTime(time: Long)
    fun setVisitId(visitId: Long)
    fun setLastRequestTime(time: Long)
    fun setMetricTime(time: Long)
    fun setIntensity(intensity: Intensity)
    /**
     * Takes the same map type that eventCounts returns.
     */
    fun setEventCounts(counts: HashMap<WebsiteId, VisitSession>)
    fun clearUserId()
    fun reset()

    val lastRequestTime: Long
    val metricTime: Long
    val deviceId: Long
    val websiteId: WebsiteId?
    val retryCount: Int
    val isInfoEnabled: Boolean
    val userId: String
    val postResult: String
    val sdkErrors: String
    val isAdvertiseObserveEnabled: Boolean
    val isLocationEnabled: Boolean
    val visitId: Long
    val pageViewId: Long
    val lostConnectionTime: Long
    val metricDuration: Long
    val networkState: Long
    val nextSyncTime: Long
    val intensity: Intensity
    val eventCounts: HashMap<WebsiteId, VisitSession>
}
