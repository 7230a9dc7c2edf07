/*
 * Provides a shared pool for background work and a main-looper Handler for UI work. Pool size is
 * the larger of the CPU count and 5, so 8 cores give 8 threads and 4 cores give 5. Up to 128
 * further tasks wait in the queue.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具类，用于跨线程工具调用
 */
public abstract class ThreadUtils {
    /**
     * 线程数取可用的CPU核数和5的最大值
     * 空闲线程存活时间为30秒
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            Math.max(Runtime.getRuntime().availableProcessors(), 5),
            Math.max(Runtime.getRuntime().availableProcessors(), 5),
            30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128)
    );

    /**
     用于主线程。
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());



    /**
     在主线程上运行给定的 Runnable
     * @param runnable 要运行的 Runnable 。
     */
    public static void runOnMain(Runnable runnable) {
        // 当且仅当当前线程为主线程时，在当前线程上运行，否则在主线程的Handler上运行
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // On the main thread the task finishes before runOnMain returns; from any other thread
            // it is queued and runs later.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }


}
