/*
 * Enumerates sign-in methods, each with a capitalised display text returned by getText, for
 * example "Google" for GOOGLE.
 */
package co.ixleza.sdk;

public enum LoginMethod {
    EMAIL("Email"),
    TWITTER("Twitter"),
    FACEBOOK("Facebook"),
    GOOGLE("Google"),
    APPLE("Apple");
    
    private final String text;

    private LoginMethod(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
