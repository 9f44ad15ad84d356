/*
 * Base callback with a single completion hook, onComplete, which BooleanCallback and
 * StringCallback both extend.
 */
package co.ixleza.sdk;

public interface Callback {
    void onComplete();
}
