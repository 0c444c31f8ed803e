/*
 * Single-worker queue that orders waiting tasks by priority. execute stamps each PriorityTask with
 * a rising sequence number and hands it to a one-thread ThreadPoolExecutor whose
 * PriorityBlockingQueue sorts by compareTo. The stamp must be set before the task enters the
 * queue, because the ordering reads it. A task that finds no worker thread starts one directly and
 * skips the queue, so the ordering only applies among tasks waiting behind a running one.
 */
package com.lb.library.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks one at a time on its own worker thread, larger priority first and, among equal
 * priorities, in the order they were queued. The worker thread ends after a minute with nothing
 * to do and is started again by the next task.
 */
public class PriorityExecutor {

    /**
     * Shared by all execute calls; atomic, so concurrent callers get distinct stamps and equal
     * priorities keep their arrival order.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor worker;

    public PriorityExecutor() {
        worker = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "PriorityExecutor");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Lets the single core thread end after the 60-second idle time, as a non-core thread
        // would.
        worker.allowCoreThreadTimeOut(true);
    }

    public void execute(PriorityTask task) {
        task.sequence = sequence.getAndIncrement();
        worker.execute(task);
    }

    /**
     * A task with a priority; subclasses put their work in {@link #runTask()}.
     */
    public static abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

        private final int priority;
        private long sequence;

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        public abstract void runTask();

        @Override
        public final void run() {
            runTask();
        }

        /**
         * Orders larger priorities first, then earlier queued tasks first.
         */
        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                // The arguments are swapped to get descending order: tasks of priority 1, 5 and 5,
                // queued in that order while the worker is busy, run as the first 5, then the
                // second 5, then the 1.
                return Integer.compare(other.priority, priority);
            }
            return Long.compare(sequence, other.sequence);
        }
    }

    /**
     * A PriorityTask that runs a given Runnable.
     */
    public static class PriorityRunnable extends PriorityTask {

        private final Runnable runnable;

        public PriorityRunnable(int priority, Runnable runnable) {
            super(priority);
            this.runnable = runnable;
        }

        @Override
        public void runTask() {
            runnable.run();
        }
    }
}
