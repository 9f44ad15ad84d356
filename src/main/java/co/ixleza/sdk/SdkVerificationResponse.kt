package co.ixleza.sdk

data class SdkVerificationResponse(
    private val name: String? = null,
    private val environment: String? = null,
    private val id: Int? = null,
    val sdkEnabled: Boolean? = null,
    private val ttl_interval: Int? = null,
    val eventModifications: List<EventModification> = emptyList()
) {
    /**
     * Falls back to STAGING when environment is null or matches no enum name.
     */
    val environmentType: EventCollectorEnvironment
        get() = EventCollectorEnvironment.values().firstOrNull { it.getName() == environment } ?: EventCollectorEnvironment.STAGING

    /**
     * Defaults to 900 when ttl_interval is absent.
     */
    val ttlInterval: Long
        get() = ttl_interval?.toLong() ?: 900L
}
