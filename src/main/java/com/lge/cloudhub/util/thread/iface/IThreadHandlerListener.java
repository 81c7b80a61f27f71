package com.lge.cloudhub.util.thread.iface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listener for IThreadHandler objects.
 */
public interface IThreadHandlerListener {

    /**
     * Listener for calling other thread.
     * @param handlerName the handler name.
     * @param status life cycle status.
     * @param requestId the request ID.
     * @param params the parameter list.
     * @throws Exception .
     */
    void runOnThread(String handlerName, AtomicInteger status, int requestId, Object... params) throws Exception;

}
