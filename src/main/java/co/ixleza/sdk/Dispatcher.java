/*
 * Contract for running an action whose callback receives a list of strings, for sending a batch of
 * EventDto items with success and failure hooks, and for starting the dispatcher.
 */
package co.ixleza.sdk;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface Dispatcher {
    void dispatch(Function0<Unit> action, Function1<? super List<String>, Unit> callback);

    void dispatchBatch(ArrayList<EventDto> items, Function0<Unit> onSuccess, Function0<Unit> onFailure);

    void start();
}
