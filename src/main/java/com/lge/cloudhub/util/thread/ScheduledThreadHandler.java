package com.lge.cloudhub.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.cloudhub.util.thread.iface.IThreadHandler;
import com.lge.cloudhub.util.thread.iface.IThreadHandlerListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background process thread class. <br>
 * Processing flow <br>
 * Create a thread on the constructor, create a message queue and handler on the scheduled thread, <br>
 * when the execute method is called until the thread handler is generated. <br>
 * When we call the execute method, it is delivered to the thread handler. <br>
 * Will be processed on the scheduled thread.
 */
public class ScheduledThreadHandler extends IThreadHandler {

    private String handlerName = null; // handler name.
    private AtomicInteger status = null; // status code.
    private IThreadHandlerListener listener = null; // listner.
    private Handler threadHandler = null; // thread handler.
    private AtomicBoolean isRunnable = new AtomicBoolean(false); // flag that indicate the thread is ready.

    /**
     * constructor.
     *
     * @param handlerName handler name.
     * @param listener    listner.
     */
    public ScheduledThreadHandler(String handlerName, IThreadHandlerListener listener) {
        this.handlerName = handlerName; // handler name.
        this.status = new AtomicInteger(STATUS_NONE); // status.
        this.listener = listener; // listener.
        this.isRunnable.set(false); // indicate the thread is not ready.

        // The constructor returns only after the looper thread has published its handler or the
        // wait below runs out; callers depend on this so that execute() right after construction
        // has a handler to post to.
        new ScheduledThread(handlerName).start(); // start the thread.

        // wait for the thread handler is ready. (up to 3 sec.)
        for (int i = 0; i < 600; i++) {
            try {
                if (this.isRunnable.get() == true) { // isRunnable is true, the thread handler is ready.
                    break;
                } else { // isRunnable is false, the thread handler is NOT ready.
                    Thread.sleep(5); // it is little gap, and it can be ignored.
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * get handler name.
     *
     * @return handler name.
     */
    @Override
    public String getHandlerName() {
        return this.handlerName;
    }

    /**
     * clear my member.
     */
    @Override
    public void clear() {
        // Quitting the looper ends the thread; messages still queued are not handled, and later
        // execute() calls post to a dead looper.
        this.status.set(STATUS_STOP); // set status to STOP.
        if (this.threadHandler != null) {
            this.threadHandler.getLooper().quit(); // release the looper.
        }
    }

    private class ScheduledThread extends Thread {

        public ScheduledThread(String name) {
            super();
            setName(name); // set thread name.
            // NORM_PRIORITY + 5 is 10, which equals Thread.MAX_PRIORITY.
            setPriority(Thread.NORM_PRIORITY + 5); // set thread priority.
        }

        @Override
        public void run() {
            Looper.prepare(); // prepare the message loop.

            // The Handler must be created after Looper.prepare() on this thread so it binds to
            // this thread's looper, not the caller's.
            threadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (listener == null) { // check listener.
                            throw new Exception("Invalid listener");
                        }

                        // get request id and parameters.
                        int requestId = msg.what;
                        // The cast holds because execute() always passes its varargs array as
                        // msg.obj.
                        Object[] params = (Object[]) msg.obj;
                        listener.runOnThread(handlerName, status, requestId, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }; // the handler generated on the thread.

            // Set only after threadHandler is assigned, so the constructor's wait never sees the
            // flag before the handler exists.
            isRunnable.set(true); // the thread handler is ready.

            // Blocks until the looper is quit in clear(); nothing after this line runs before
            // then.
            Looper.loop(); // start message loop.
        }
    }

    /**
     * execute function
     *
     * @param requestId request code.
     * @param params    parameter list.
     */
    @Override
    public void execute(int requestId, Object... params) {
        // The status is set to RUNNING even when the handler is not yet ready and the request is
        // dropped.
        this.status.set(STATUS_RUNNING); // set status to RUNNING.

        if (this.threadHandler != null) {
            // make an message and send it to the thread handler.
            Message msg = this.threadHandler.obtainMessage(requestId, params);
            this.threadHandler.sendMessage(msg);
        }
    }
}
