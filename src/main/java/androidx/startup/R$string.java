/*
 * Copies the app's string resource id into a static field that this package reads.
 */
package androidx.startup;

/**
 * The one field that androidx.startup's AppInitializer reads, since the startup AAR ships no R class.
 */
public final class R$string {
    public static int androidx_startup = com.alneto.on_app.R.string.androidx_startup;

    private R$string() {
    }
}
