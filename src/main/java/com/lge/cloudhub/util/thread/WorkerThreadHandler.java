package com.lge.cloudhub.util.thread;

import com.lge.cloudhub.util.thread.iface.IThreadHandler;
import com.lge.cloudhub.util.thread.iface.IThreadHandlerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * worker thread handler class. <br>
 * there are thread pool inside and it works as worker thread pool.
 */
public class WorkerThreadHandler extends IThreadHandler {

    private String handlerName = null; // handler name.
    private AtomicInteger status = null; // status code.
    private BlockingQueue<Runnable> workQueue = null; // work queue.
    private ThreadPoolExecutor threadPool = null; // thread pool.
    private IThreadHandlerListener listener = null; // listener.
    private AtomicInteger runningCount = null; // currently running task count.

    /**
     * constructor.
     *
     * @param handlerName handler name.
     * @param poolSize thread size.
     * @param listener listener for managing async tasks.
     */
    public WorkerThreadHandler(String handlerName, int poolSize, IThreadHandlerListener listener) {
        this.handlerName = handlerName;

        // set status to RUNNING.
        this.status = new AtomicInteger(STATUS_RUNNING);

        // generate pool, queue and thread template.
        this.workQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // beyond poolSize; extra requests wait in the queue and the 60 s keep-alive does not apply
        // to core threads.
        this.threadPool = new ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS, this.workQueue,
                new ThreadTemplate(handlerName, Thread.NORM_PRIORITY));

        // set listener.
        this.listener = listener;

        // init runningCount member.
        this.runningCount = new AtomicInteger(0);
    }

    /**
     * get handler name.
     * @return handler name.
     */
    @Override
    public String getHandlerName() {
        return this.handlerName;
    }

    /**
     * clear the handler.
     */
    @Override
    public void clear() {
        try {
            // clear the work queue.
            this.workQueue.clear();
            // The listener sees this shared status object and can poll it to end long work early.
            this.status.set(STATUS_STOP); // set status to STOP.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * execute function.
     * @param requestId request code.
     * @param params parameter list.
     */
    @Override
    public void execute(int requestId, Object... params) {
        // Calling execute() sets the status back to RUNNING, even after clear() set it to STOP.
        this.status.set(STATUS_RUNNING); // set status to RUNNING.
        WorkerThread workerThread = new WorkerThread(this.handlerName, requestId, params);
        this.threadPool.execute(workerThread); // start thread.
    }

    /**
     * worker thread class.
     */
    private class WorkerThread implements Runnable {

        private String handlerName = null;
        private int requestId = 0;
        private Object[] params = null;

        /**
         * constructor.
         *
         * @param handlerName handler name.
         * @param requestId request id.
         * @param params parameter list.
         */
        public WorkerThread(String handlerName, int requestId, Object[] params) {
            this.handlerName = handlerName;
            this.requestId = requestId;
            this.params = params;
        }

        /**
         * thread entry point.
         */
        @Override
        public void run() {
            try {
                // Counted before the listener check, and the finally block decrements it, so the
                // count stays balanced even when the listener is missing or throws.
                runningCount.incrementAndGet();
                if (listener == null) { // listener must not be null.
                    throw new Exception("NO LISTENER FOR WORKER THREAD");
                }

                // ok! let's to do the work!! :-)
                listener.runOnThread(handlerName, status, requestId, this.params);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                runningCount.decrementAndGet();
            }
        }
    }
}
