package com.lge.cloudhub.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a scheduled executor for worker tasks and posts to the main looper for UI work.
 */
public class ThreadPool {
    private ScheduledThreadPoolExecutor executor = null;

    /**
     * Creates the thread pool.
     * 
     * @param name
     *            Thread name.
     * @param count
     *            Thread count.
     * @param priority
     *            Thread priority.
     */
    private ThreadPool(String name, int count, int priority) {
        ThreadTemplate t = new ThreadTemplate(name, priority);
        // The pool size stays fixed at count. The executor queue is unbounded, so extra tasks wait
        // rather than being rejected.
        executor = new ScheduledThreadPoolExecutor(count, t);
    }

    /**
     * Creates the thread pool.
     * 
     * @param name
     *            Thread name.
     * @param count
     *            Thread count.
     * @param priority
     *            Thread priority.
     */
    public static ThreadPool create(String name, int count, int priority) {
        return new ThreadPool(name, count, priority);
    }

    /**
     * Shuts down the thread pool.
     */
    public void destroy() {
        if (executor != null) {
            // Already queued tasks still run, including delayed ones under the default policy.
            // After this call, new submissions throw RejectedExecutionException.
            executor.shutdown();
        }
    }

    /**
     * Runs in thread pool.
     * 
     * @param r
     *            Runnable.
     */
    public void runOnWorkerThread(Runnable r) {
        // Tasks go through execute, so an exception thrown by a task goes to the thread's uncaught
        // handler rather than a Future.
        executor.execute(r);
    }

    /**
     * Runs in thread pool on delay.
     * 
     * @param r
     *            Runnable.
     * @param delay
     *            Delay time in ms.
     */
    public void runOnWorkerThread(Runnable r, long delay) {
        executor.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs in UI thread.
     * 
     * @param r
     *            Runnable.
     */
    public void runOnMainThread(Runnable r) {
        // Creating a Handler bound to the main looper works from any thread. Main-thread methods
        // keep working after destroy.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    /**
     * Runs in UI thread on delay.
     * 
     * @param r
     *            Runnable.
     * @param delay
     *            Delay time in ms.
     */
    public void runOnMainThread(Runnable r, long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The delay is in milliseconds and is measured on the uptime clock, so it does not advance
        // while the device is in deep sleep.
        handler.postDelayed(r, delay);
    }

    /**
     * Names threads "name #0", "name #1" and so on.
     */
    public class ThreadTemplate implements ThreadFactory {
        private String name = null;
        private int priority = 0;
        private int count = 0;

        public ThreadTemplate(String name, int priority) {
            this.name = name;
            this.priority = priority;
            this.count = 0;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // The counter is not synchronized. The executor creates threads under its own lock, so
            // numbering stays sequential within one pool.
            t.setName(name + " #" + count++);
            // The priority must be between Thread.MIN_PRIORITY and MAX_PRIORITY, or setPriority
            // throws IllegalArgumentException.
            t.setPriority(priority);

            return t;
        }
    }
}
