/*
 * Holds device, OS, screen and app details, and only aaid is mutable, so it can be filled in after
 * the object is built.
 */
package co.ixleza.sdk

data class ContextInfo(
    val osVersion: String?,
    val modelName: String?,
    val osName: String?,
    val deviceType: String?,
    val screenSize: Size?,
    val appInstallDate: Long?,
    var aaid: String? = null,
    val appVersionCode: String?,
    val appId: String?,
    val sdkVersionName: String?,
    val appVersionName: String?
)
