package com.belmefen.sdk.internal.notification;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Adapts a Flow of Strings to EventCollector.showMessage, casting each emitted value to String.
 */
public final class StringCollector implements FlowCollector {

    public final EventCollector delegate;

    public StringCollector(EventCollector delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(Object o, Continuation continuation) {
        // Any value that is not a String makes this cast throw ClassCastException.
        Object result = this.delegate.showMessage((String)o, continuation);
        // COROUTINE_SUSPENDED must be returned unchanged so the coroutine machinery can resume
        // this call later.
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Pass the suspension marker through, otherwise report completion
        return result == suspended ? result : Unit.INSTANCE;
    }
}
