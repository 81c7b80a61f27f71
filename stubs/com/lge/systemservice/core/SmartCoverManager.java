// Stand-in for the device maker's framework class com.lge.systemservice.core.SmartCoverManager;
// only the members the app calls.
package com.lge.systemservice.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each state of the cover, as the framework broadcasts it (ACCESSORY_COVER_EVENT), on to the
 * registered callbacks while there are any. A phone without a cover never sends that broadcast, so
 * no state arrives there.
 */
public class SmartCoverManager {

    private static final String ACTION_COVER_EVENT = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";
    private static final String EXTRA_COVER_STATE = "com.lge.intent.extra.ACCESSORY_COVER_STATE";

    public abstract static class CoverCallback {
        /** 0 = cover opened, 1 = cover closed. */
        public abstract void onStateChanged(int state) throws RemoteException;
    }

    private final Context mContext;
    private final CopyOnWriteArrayList<CoverCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver mCoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(EXTRA_COVER_STATE, 0);
            for (CoverCallback callback : mCallbacks) {
                try {
                    callback.onStateChanged(state);
                } catch (RemoteException e) {
                    Log.w("SmartCoverManager", e);
                }
            }
        }
    };

    SmartCoverManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerCallback(CoverCallback callback) {
        if (mCallbacks.addIfAbsent(callback) && mCallbacks.size() == 1) {
            mContext.registerReceiver(mCoverReceiver, new IntentFilter(ACTION_COVER_EVENT),
                    Context.RECEIVER_EXPORTED);
        }
    }

    public void unRegisterCallback(CoverCallback callback) {
        if (mCallbacks.remove(callback) && mCallbacks.isEmpty()) {
            mContext.unregisterReceiver(mCoverReceiver);
        }
    }
}
