/*
 * Runs callables on one daemon thread and blocks the caller until each result is ready, so tasks
 * run one at a time in the order they were submitted.
 */
package com.instabug.library.util.threading;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.annotation.Nullable;

/** One thread that runs a task and hands its result back to the caller, who waits for it. */
public class ReturnableSingleThreadExecutor {

    private final ExecutorService executor;

    public ReturnableSingleThreadExecutor(String name) {
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    @Nullable
    public <T> T executeAndGet(Callable<T> callable) {
        try {
            return executor.submit(callable).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the caller's own code still sees it.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // A task that threw also yields null, the same as a task that returned null.
            return null;
        }
    }
}
