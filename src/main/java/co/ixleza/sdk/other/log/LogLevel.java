/*
 * Logging levels, each carrying a display title set at construction.
 */
package co.ixleza.sdk.other.log;

public enum LogLevel {
    NONE("None"),
    DEBUG("Debug"),
    INFO("Info");
    
    private final String title;

    private LogLevel(String str) {
        this.title = str;
    }
}
