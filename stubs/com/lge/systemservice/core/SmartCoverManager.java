// Stand-in for the device maker's framework class com.lge.systemservice.core.SmartCoverManager;
// only the members the app calls.
package com.lge.systemservice.core;

import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stock phone has no smart cover, so LGContext hands out no instance; the callbacks are kept but
 * no cover state ever arrives.
 */
public class SmartCoverManager {

    public abstract static class CoverCallback {
        /** 0 = cover opened, 1 = cover closed. */
        public abstract void onStateChanged(int state) throws RemoteException;
    }

    private final CopyOnWriteArrayList<CoverCallback> mCallbacks = new CopyOnWriteArrayList<>();

    SmartCoverManager() {
    }

    public void registerCallback(CoverCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void unRegisterCallback(CoverCallback callback) {
        mCallbacks.remove(callback);
    }
}
