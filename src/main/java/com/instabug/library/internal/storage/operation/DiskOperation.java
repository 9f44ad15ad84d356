package com.instabug.library.internal.storage.operation;

/** An operation on the disk, with its input, run on the caller's thread or asynchronously. */
public interface DiskOperation<T, I> {
    T execute(I input);

    void executeAsync(I input, DiskOperationCallback<T> callback);
}
