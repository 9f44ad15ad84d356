/*
 * Bundles offline duration, two access flags and OS version into one immutable report.
 */
package co.ixleza.sdk

data class DeviceMetricsReport(
        val offlineDuration: Long,
        val maidAccess: Boolean,
        val locationAccess: Boolean,
        val osVersion: String
)
