/*
 * Callback variant that also hands back one boolean result through onResult, alongside the
 * inherited onComplete.
 */
package co.ixleza.sdk;

public interface BooleanCallback extends Callback {
    void onResult(boolean value);
}
