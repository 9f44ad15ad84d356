/*
 * Keeps one single-thread executor per key, made on first use and kept afterwards. Tasks under one
 * key run in the order they were submitted, while different keys run in parallel.
 */
package com.instabug.library.util.threading;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs the tasks given under one key one after another, in order; different keys run apart. */
public class OrderedExecutorService {

    private final Map<String, ExecutorService> executors = new HashMap<>();

    /**
     * Synchronized so that two first calls for the same key can't make two executors and break the
     * order.
     */
    private synchronized ExecutorService executorFor(String key) {
        ExecutorService executor = executors.get(key);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "IBG-ordered-" + key);
                // A daemon thread, so an idle per-key thread doesn't keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
            executors.put(key, executor);
        }
        return executor;
    }

    public void execute(String key, Runnable runnable) {
        executorFor(key).execute(runnable);
    }

    public <T> Future<T> submit(String key, Callable<T> callable) {
        return executorFor(key).submit(callable);
    }
}
