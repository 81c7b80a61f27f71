package com.lge.cloudhub.util.thread.iface;

/**
 * Usage of abstract class for delayed or asynchronous tasks.
 */
public abstract class IThreadHandler {

    /**
     * A handler's status starts at STATUS_NONE (ScheduledThreadHandler) or STATUS_RUNNING
     * (WorkerThreadHandler), becomes RUNNING on execute and STOP on clear.
     */
    public static final int STATUS_NONE = 0; // default status.
    public static final int STATUS_RUNNING = 1; // running status.
    public static final int STATUS_STOP = 2; // stop status.

    /**
     * get thread manager handler name.
     * @return handler name.
     */
    abstract public String getHandlerName();

    /**
     * initialize handler member variables.
     */
    abstract public void clear();

    /**
     * it is packer function to command for starting thread by request array.
     * @param requestId requestId to ID of each tasks.
     * @param params the argument list.
     */
    abstract public void execute(int requestId, Object... params);
}
