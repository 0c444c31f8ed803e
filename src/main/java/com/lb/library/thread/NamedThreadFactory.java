/*
 * Thread factory that names each new thread with the prefix, a dash and a running number; the
 * counter is atomic, so threads made at the same time never share a number, and the first is
 * "prefix-1".
 */
package com.lb.library.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "prefix-1", "prefix-2", ...
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-" + count.incrementAndGet());
    }
}
