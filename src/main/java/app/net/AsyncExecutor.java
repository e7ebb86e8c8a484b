/*
 * Runs every submitted task on one shared background thread, one at a time, in the order
 * submitted.
 */
package app.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络与耗时操作的线程池
 */
public class AsyncExecutor {
    public static Executor executor = Executors.newSingleThreadExecutor();

    public static void runTask(Runnable task) {
        executor.execute(task);
    }
}
