/*
 * cancel is one-way; volatile makes the set value visible to readers on other threads.
 */
package com.lb.library;

/**
 * A flag set once by one thread and read by another.
 */
public final class CancelFlag {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
