// Stand-in for the device maker's framework class com.lge.systemservice.core.LeccpManager (the
// LECCP remote-renderer service); only the members the app calls.
package com.lge.systemservice.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stock phone has no LECCP service (feature com.lge.software.leccp), so LGContext hands out no
 * instance. The manager itself finds no device: no discovery runs, no card is known, and no action
 * request is sent (requestAction answers null).
 */
public class LeccpManager {

    /** Callbacks of the service; each has an empty default so a listener overrides only some. */
    public abstract static class LeccpListener {
        public void onStatusChanged(LeccpInfo.Status status) {
        }

        public void onCardAdded(LeccpInfo.Card card) {
        }

        public void onCardUpdated(LeccpInfo.Card card) {
        }

        public void onCardRemoved(String cardId) {
        }

        public void onCardActionUpdated(String cardId, LeccpInfo.Action action) {
        }

        public void onResponseAction(String requestId, String cardId, boolean result, int reason) {
        }
    }

    private final CopyOnWriteArrayList<LeccpListener> mListeners = new CopyOnWriteArrayList<>();

    LeccpManager() {
    }

    public void register(LeccpListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregister(LeccpListener listener) {
        mListeners.remove(listener);
    }

    public void startActiveWifiDiscovery(int[] serviceTypes) {
        notifyNotDiscovering();
    }

    public void stopActiveWifiDiscovery() {
        notifyNotDiscovering();
    }

    public void discoverService(int serviceType) {
        notifyNotDiscovering();
    }

    public List<LeccpInfo.Card> getCards(int[] serviceTypes) {
        return new ArrayList<>();
    }

    public LeccpInfo.Card getCard(String cardId) {
        return null;
    }

    public String requestAction(String cardId, LeccpInfo.ActionRequest request) {
        return null;
    }

    private void notifyNotDiscovering() {
        LeccpInfo.Status status = new LeccpInfo.Status();
        status.isDiscovering = false;
        for (LeccpListener listener : mListeners) {
            listener.onStatusChanged(status);
        }
    }
}
