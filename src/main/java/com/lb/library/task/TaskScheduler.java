/*
 * Runs tagged delayed tasks on the main looper, keeping a map from each tag to the wrapper posted
 * for it.
 */
package com.lb.library.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed tasks on the main thread, each under a tag. All callers share one registry: a task
 * posted under a tag by one caller is cancelled by that tag from any other, and posting a tag
 * again replaces its pending task.
 */
public final class TaskScheduler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> TASKS = new HashMap<>();

    private TaskScheduler() {
    }

    public static void postDelayed(final String tag, final Runnable task, long delayMillis) {
        Runnable entry = new Runnable() {
            @Override
            public void run() {
                synchronized (TASKS) {
                    // The identity check keeps a wrapper that a later post replaced from removing
                    // its successor. The entry is cleared before task.run, so the task can post
                    // its own tag again and keep the new entry.
                    if (TASKS.get(tag) == this) {
                        TASKS.remove(tag);
                    }
                }
                task.run();
            }
        };
        synchronized (TASKS) {
            // The put and removeCallbacks happen under the lock, so the replaced wrapper is taken
            // off the queue before the new one goes on: posting "a" twice leaves one run.
            Runnable pending = TASKS.put(tag, entry);
            if (pending != null) {
                HANDLER.removeCallbacks(pending);
            }
            HANDLER.postDelayed(entry, delayMillis);
        }
    }

    public static void cancel(String tag) {
        synchronized (TASKS) {
            Runnable pending = TASKS.remove(tag);
            if (pending != null) {
                HANDLER.removeCallbacks(pending);
            }
        }
    }
}
