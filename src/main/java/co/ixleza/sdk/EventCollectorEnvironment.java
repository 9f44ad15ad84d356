/*
 * Ties each event-collector environment to a fixed label and base URL. Both are set once in the
 * constructor and exposed through final getters.
 */
package co.ixleza.sdk;

/**
 * getName() returns the lowercase label, which differs from the enum's name(). Example: STAGING
 * gives "staging".
 */
public enum EventCollectorEnvironment {
    STAGING("staging", "https://event-collector.stg.vendor.example/"),
    PRODUCTION("production", "https://event-collector.vendor.example/");
    
    private final String name;
    private final String url;

    private EventCollectorEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUrl() {
        return this.url;
    }
}
