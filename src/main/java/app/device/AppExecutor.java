/*
 * Holds one shared thread pool for background work and a Handler on the main looper, and runs a
 * task on the main thread either at once or by posting it.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AppExecutor {
    public static final ThreadPoolExecutor executor;

    public static final Handler mainHandler;

    static {
        int processors = Runtime.getRuntime().availableProcessors();
        // The pool has at least five threads: on a 4-core device it still has 5 core and 5 maximum
        // threads. The queue holds at most 128 waiting tasks, and once it is full the pool rejects
        // new tasks.
        int threads = Math.max(processors, 5);
        executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable runnable) {
        Looper mainLoop = Looper.getMainLooper();
        boolean isMainThread = Thread.currentThread() == mainLoop.getThread();
        // On the main thread the task runs inline and finishes before this returns; from any other
        // thread it runs later, after being posted.
        if (isMainThread) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
