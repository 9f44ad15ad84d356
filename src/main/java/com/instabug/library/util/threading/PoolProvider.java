/*
 * Holds the SDK's executors for the whole process, made lazily as a single instance. Static post
 * methods route the work: IO tasks go to a cached daemon pool, delayed tasks pass through one
 * scheduler thread onto that pool, keyed tasks go to OrderedExecutorService and UI work goes to
 * the main looper. Named networking executors and the diagnostics database executor are created
 * once, under the class lock, and then reused.
 */
package com.instabug.library.util.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The SDK's thread pools: IO work, ordered work per key, the main thread and named networking threads. */
public final class PoolProvider {

    /**
     * Volatile so that a thread which skips the lock still sees a fully built instance.
     */
    private static volatile PoolProvider instance;

    /**
     * A cached pool: it adds a thread when no idle one is free and reuses idle ones; its daemon
     * threads don't hold the process open.
     */
    private final ExecutorService ioExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "IBG-io");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * This thread only times delays; postDelayedTask hands the real work to the IO pool, so a slow
     * task can't hold up later timers.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IBG-delayed");
        thread.setDaemon(true);
        return thread;
    });
    private final OrderedExecutorService orderedExecutor = new OrderedExecutorService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts through the handler, so even a caller already on the main thread gets the task later,
     * not inline.
     */
    private final Executor mainExecutor = mainHandler::post;
    private final Map<String, ExecutorService> networkingExecutors = new HashMap<>();
    private ReturnableSingleThreadExecutor diagnosticsDatabaseExecutor;

    private PoolProvider() {
    }

    public static PoolProvider getInstance() {
        // Double-checked: the lock is taken only while the instance is still unset.
        if (instance == null) {
            synchronized (PoolProvider.class) {
                if (instance == null) instance = new PoolProvider();
            }
        }
        return instance;
    }

    public OrderedExecutorService getOrderedExecutor() {
        return orderedExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public static void postIOTask(Runnable runnable) {
        getInstance().ioExecutor.execute(runnable);
    }

    /** Runs the task on an IO thread; a throwable it raises is caught and logged. */
    public static void postIOTaskWithCheck(Runnable runnable) {
        // Wrapped so that an exception is logged instead of reaching the pool thread's
        // uncaught-exception handler.
        postIOTask(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                com.instabug.library.util.InstabugSDKLogger.e("IBG-Core", "IO task failed: " + t.getMessage(), t);
            }
        });
    }

    public static <T> Future<T> submitIOTask(Callable<T> callable) {
        return getInstance().ioExecutor.submit(callable);
    }

    public static void postOrderedIOTask(String key, Runnable runnable) {
        getInstance().orderedExecutor.execute(key, runnable);
    }

    public static void postMainThreadTask(Runnable runnable) {
        // Returns at once; the task runs when the main looper reaches it.
        getInstance().mainHandler.post(runnable);
    }

    /** Runs the task on an IO thread after the given delay in milliseconds. */
    public static void postDelayedTask(Runnable runnable, long delayMillis) {
        getInstance().scheduledExecutor.schedule(() -> postIOTask(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * A static synchronized method locks the class, so concurrent first calls for one name share
     * one executor, and that name's tasks run one at a time.
     */
    public static synchronized ExecutorService getNetworkingSingleThreadExecutorService(String name) {
        PoolProvider provider = getInstance();
        ExecutorService executor = provider.networkingExecutors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "IBG-network-" + name);
                thread.setDaemon(true);
                return thread;
            });
            provider.networkingExecutors.put(name, executor);
        }
        return executor;
    }

    public static synchronized ReturnableSingleThreadExecutor getDiagnosticsDatabaseExecutor() {
        PoolProvider provider = getInstance();
        if (provider.diagnosticsDatabaseExecutor == null) {
            provider.diagnosticsDatabaseExecutor = new ReturnableSingleThreadExecutor("IBG-diagnostics-db");
        }
        return provider.diagnosticsDatabaseExecutor;
    }
}
