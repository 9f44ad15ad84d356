/*
 * Receives an asynchronous disk operation's result, or the error that ended it.
 */
package com.instabug.library.internal.storage.operation;

/** Hears how an asynchronous {@link DiskOperation} ended. */
public interface DiskOperationCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
