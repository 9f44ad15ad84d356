package co.ixleza.sdk

/**
 * Manages environment-specific API endpoints for different services.
 *
 * This singleton object maintains the current environment state (staging vs production)
 * and provides the appropriate base URLs and hosts for various API endpoints used
 * throughout the SDK. Use [setStaging] to configure whether to use staging or
 * production endpoints.
 *
 * @see Environment
 */
internal object ApiEnvironment {

    /**
     * The system property `ixleza.host` ("host:port"), when set, answers as tag host, event collector
     * and opt-in host over plain http.
     */
    private val host: String? get() = System.getProperty("ixleza.host")

    @JvmStatic
    fun getScheme(): String = if (host == null) "https" else "http"

    /**
     * Staging is the starting value until setStaging is called.
     */
    private var environment: Environment = Environment.STAGING

    /**
     * Sets the API environment to staging or production.
     *
     * @param staging `true` to use staging endpoints, otherwise production.
     *                If `null` is passed, defaults to production.
     */
    @JvmStatic
    fun setStaging(staging: Boolean?) {
        environment = if (staging == true) {
            Environment.STAGING
        } else {
            Environment.PROD
        }
    }

    /**
     * Returns the opt-in API endpoint URL for the current environment.
     *
     * @return The full URL for the opt-in API endpoint based on the current environment.
     */
    @JvmStatic
    fun getOptinUrl(): String {
        return host?.let { "http://$it/v1/optin" } ?: when (environment) {
            Environment.STAGING -> "https://sends-providers.staging.vendor.example/v1/optin"
            Environment.PROD -> "https://sends-providers.vendor.example/v1/optin"
        }
    }

    /**
     * Returns the tag host domain for the current environment.
     *
     * @return The tag host domain for staging or production.
     */
    @JvmStatic
    fun getTagHost(): String {
        return host ?: when (environment) {
            Environment.STAGING -> "tag.stg.vendor.example"
            Environment.PROD -> "tag.vendor.example"
        }
    }

    /**
     * Held separately from environment, so the collector host can point at a different environment
     * than the opt-in and tag hosts.
     */
    private var eventCollectorEnvironment: EventCollectorEnvironment =
        EventCollectorEnvironment.STAGING

    /**
     * Sets the event collector environment.
     *
     * @param newEventCollectorEnvironment The environment to use for event collection endpoints.
     */
    @JvmStatic
    fun setEventCollectorEnvironment(newEventCollectorEnvironment: EventCollectorEnvironment) {
        eventCollectorEnvironment = newEventCollectorEnvironment
    }

    /**
     * Returns the event collector host for the current event collector environment.
     *
     * @return The event collector host URL.
     */
    @JvmStatic
    fun getEventCollectorHost(): String {
        return host?.let { "http://$it/" } ?: eventCollectorEnvironment.getUrl()
    }
}
