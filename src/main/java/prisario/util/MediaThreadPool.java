/*
 * Lazily creates one shared executor of three named threads with an unbounded queue, so extra
 * tasks wait instead of being rejected.
 */
package prisario.util;

import com.lb.library.thread.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaThreadPool {

    private volatile static ThreadPoolExecutor executor;

    public static Executor getExecutor() {
        // Double-checked locking. The volatile field makes the fully built executor visible to
        // other threads before the outer null test lets them skip the lock.
        if (executor == null) {
            synchronized (MediaThreadPool.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES,
                            new LinkedBlockingQueue<Runnable>(),
                            new NamedThreadFactory("SampleMediaThread"));
                }
            }
        }
        return executor;
    }

}
