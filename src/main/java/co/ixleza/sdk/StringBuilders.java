package co.ixleza.sdk;

/**
 * Builders for the toString forms of the value classes.
 */
public final class StringBuilders {
    public static StringBuilder startingWith(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
