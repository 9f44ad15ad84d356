/*
 * Bundles latency stats, the delivery result and SDK error strings into one report; equality and
 * hash use all three fields, with a null stat or result hashing as 0.
 */
package co.ixleza.sdk

data class UserMetricsReport(
    val networkIntensity: LatencyStats?,
    val postResults: DeliveryResult?,
    val sdkErrors: ArrayList<String>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserMetricsReport) return false

        if (networkIntensity != other.networkIntensity) return false
        if (postResults != other.postResults) return false
        if (sdkErrors != other.sdkErrors) return false

        return true
    }

    override fun hashCode(): Int {
        var result = networkIntensity?.hashCode() ?: 0
        result = 31 * result + (postResults?.hashCode() ?: 0)
        result = 31 * result + sdkErrors.hashCode()
        return result
    }
}
