/*
 * Declares SDK initialization with a Context, a readiness check, a debug switch, and a listener
 * that receives EventLocation values.
 */
package co.ixleza.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * SdkLifecycle
 */
public interface SdkLifecycle {
    void initialize(Context context);
    boolean isReady();
    void setDebug(boolean enabled);
    void setListener(Function1<? super EventLocation, Unit> listener);
}
