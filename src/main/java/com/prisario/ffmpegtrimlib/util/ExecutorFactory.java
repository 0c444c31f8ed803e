/*
 * Thread pools for the trim screens. Image loading shares the app-wide background pool, and
 * schedule lazily makes a single-thread scheduled pool and keeps it in NET_SCHEDULED.
 */
package com.prisario.ffmpegtrimlib.util;

import com.lb.library.thread.BackgroundExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The trim screens' thread pools.
 */
public class ExecutorFactory {
    /**
     * The scheduled pool, made on first use; its owner shuts it down and clears this field.
     */
    public static ScheduledExecutorService NET_SCHEDULED;

    /**
     * For loading thumbnails and durations: the app's shared background pool.
     */
    public static Executor netImage() {
        return BackgroundExecutor.getExecutor();
    }

    public static synchronized ScheduledExecutorService schedule() {
        // synchronized, so two first callers can't both create a pool; after the owner clears the
        // field, the next call makes a new one.
        if (NET_SCHEDULED == null) {
            NET_SCHEDULED = Executors.newSingleThreadScheduledExecutor();
        }
        return NET_SCHEDULED;
    }
}
