/*
 * Callback variant that delivers one String result through onResult, alongside the inherited
 * onComplete.
 */
package co.ixleza.sdk;

public interface StringCallback extends Callback {
    void onResult(String value);
}
