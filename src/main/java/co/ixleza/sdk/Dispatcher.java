package co.ixleza.sdk;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Callback and batch hooks are raw Kotlin function types.
 */
public interface Dispatcher {
    void dispatch(Function0 action, Function1 callback);

    void dispatchBatch(ArrayList items, Function0 onSuccess, Function0 onFailure);

    void start();
}
