/*
 * Enumerates event field keys, each constant mapped to a lowercase key string, for example
 * clienttimestamp for TIMESTAMP and websiteid for WEBSITE_ID.
 */
package co.ixleza.sdk;

public enum EventField {
    NAME("name"),
    WEBSITE_ID("websiteid"),
    TIMESTAMP("clienttimestamp"),
    DEVICE_ID("deviceid"),
    PAGE_VIEW_ID("pageviewid"),
    SEQUENCE_ID("sequenceid"),
    ATTRIBUTES("attributes");
    
    private final String value;

    private EventField(String value) {
        this.value = value;
    }
}
