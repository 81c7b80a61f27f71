package com.lge.cloudhub.util.thread;

import java.util.concurrent.ThreadFactory;

/**
 * Base Thread Template Factory class.
 */
public class ThreadTemplate implements ThreadFactory {

    private String name = null;
    private int priority = 0;
    private int count = 0;

    /**
     * Base Thread Template Factory class constructor.
     * @param name thread base name.
     * @param priority thread priority.
     */
    public ThreadTemplate(String name, int priority) {
        this.name = name;
        this.priority = priority;
        this.count = 0;
    }

    /**
     * Generate thread with custom template.
     * @param r runnable object.
     * @return generated thread by factory.
     */
    @Override
    public Thread newThread(Runnable r) {
        // Each created thread gets a sequence number: with name "worker", threads are named
        // "worker #01", "worker #02", and so on; past 99 the number simply grows wider, e.g.
        // "#100".
        Thread t = new Thread(r);

        // The counter is not synchronized, so numbers stay distinct only while threads are created
        // from one thread at a time.
        this.count++; // increase count (unduplicated).

        t.setName(this.name + " #" + String.format("%02d", this.count)); // set thread name.
        t.setPriority(this.priority); // set thread priority.

        return t;
    }
}
