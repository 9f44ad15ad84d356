/*
 * A one-shot future built on a latch: complete stores the value and opens the latch, and both get
 * methods wait on it. It can't be cancelled, and no failure is ever stored in it.
 */
package com.instabug.library.util.threading;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future that is completed once, by a call to complete. */
public class SimpleCompletableFuture<T> implements Future<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;

    /** Completes with the value; a future already completed keeps its first value. */
    public synchronized void complete(T value) {
        // Later calls return here, so complete(a) followed by complete(b) leaves a.
        if (done.getCount() == 0) return;
        // The value is written before the latch opens, so any waiter that countDown releases reads
        // it.
        this.value = value;
        done.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return value;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException();
        return value;
    }
}
