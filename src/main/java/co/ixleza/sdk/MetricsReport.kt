/*
 * Groups the opt-out state with user and device metrics in one value.
 */
package co.ixleza.sdk

data class MetricsReport (
        val optOutStateReport: OptOutState,
        val userMetricsReport: UserMetricsReport,
        val deviceMetricsReport: DeviceMetricsReport
)
