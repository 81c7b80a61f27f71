package com.lge.cloudhub.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Scheduler threads: a HandlerThread with a Handler on its looper.
 */
public class ThreadUtil {
    /**
     * Starts a named HandlerThread and returns a Handler that runs on it.
     */
    public static Handler createScheduler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();

        return new Handler(thread.getLooper());
    }

    /**
     * Quits the looper of a scheduler made by createScheduler; queued messages are dropped.
     */
    public static void destoryScheduler(Handler scheduler) {
        if (scheduler != null) {
            scheduler.removeCallbacksAndMessages(null);
            scheduler.getLooper().quit();
        }
    }
}
