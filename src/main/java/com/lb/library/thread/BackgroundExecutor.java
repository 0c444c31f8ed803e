/*
 * Hands out one process-wide executor for background work, replaceable through setExecutor. The
 * default cached pool starts threads on demand, reuses idle ones and ends those idle for a minute,
 * and its daemon threads never keep the process alive.
 */
package com.lb.library.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared pool for background work: a cached pool of daemon threads.
 */
public final class BackgroundExecutor {

    /**
     * volatile, so a pool set on one thread is the one later getExecutor calls see on any thread.
     */
    private static volatile Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Replaces the shared pool. For tests, e.g. with an executor that runs the queued work in
     * order when the test asks; the program never calls it.
     */
    public static void setExecutor(Executor executor) {
        BackgroundExecutor.executor = executor;
    }
}
