/*
 * Lets a caller register two Kotlin function callbacks, one for success and one for failure, each
 * given an ActiveSession.
 */
package co.ixleza.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface CallbackPair {
    void setCallbacks(Function1<? super ActiveSession, Unit> onSuccess, Function1<? super ActiveSession, Unit> onFailure);
}
