// Stand-in for the device maker's framework class com.lge.systemservice.core.LeccpManager (the
// LECCP remote-renderer service); only the members the app calls.
package com.lge.systemservice.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One service per device (LGContext hands it out where the feature com.lge.software.leccp exists).
 * It knows the cards (remote devices) in reach: a host puts them there with addCard, as a device
 * on the network would answer discovery. A discovery reports itself running, then the cards of the
 * asked service types and its end (status and the DISCOVER_SERVICE_COMPLETE broadcast). An action
 * request changes the card's play action as a renderer would and answers with onResponseAction and
 * onCardActionUpdated. Every callback comes on the main thread, as from the service's binder.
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

    private static LeccpManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<LeccpListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<LeccpInfo.Card> mCards = new CopyOnWriteArrayList<>();
    private int mRequestCount;

    LeccpManager(Context context) {
        mContext = context;
    }

    /** The device's one service (a new device, i.e. application, gets its own). */
    static synchronized LeccpManager get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LeccpManager(app);
        }
        return sInstance;
    }

    /** A device of the given service type comes into reach, with a play action stopped at volume 50. */
    public static LeccpInfo.Card addCard(Context context, String id, String name, int serviceType) {
        LeccpInfo.Card card = new LeccpInfo.Card();
        card.id = id;
        card.name = name;
        card.serviceType = serviceType;
        LeccpInfo.Action action = new LeccpInfo.Action();
        action.type = 0;
        action.playAction = new LeccpInfo.PlayAction();
        action.playAction.currentVolume = 50;
        card.actions.add(action);
        get(context).mCards.add(card);
        return card;
    }

    public void register(LeccpListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregister(LeccpListener listener) {
        mListeners.remove(listener);
    }

    public void startActiveWifiDiscovery(int[] serviceTypes) {
        discover(serviceTypes);
    }

    public void stopActiveWifiDiscovery() {
        notifyStatus(false);
    }

    public void discoverService(int serviceType) {
        discover(new int[] { serviceType });
    }

    private void discover(int[] serviceTypes) {
        notifyStatus(true);
        mHandler.post(() -> {
            for (LeccpInfo.Card card : getCards(serviceTypes)) {
                for (LeccpListener listener : mListeners) {
                    listener.onCardAdded(card);
                }
            }
            notifyStatus(false);
            mContext.sendBroadcast(new Intent("com.lge.leccp.intent.action.DISCOVER_SERVICE_COMPLETE")
                    .setPackage(mContext.getPackageName()));
        });
    }

    public List<LeccpInfo.Card> getCards(int[] serviceTypes) {
        List<LeccpInfo.Card> cards = new ArrayList<>();
        for (LeccpInfo.Card card : mCards) {
            for (int type : serviceTypes) {
                if (card.serviceType == type) {
                    cards.add(card);
                    break;
                }
            }
        }
        return cards;
    }

    public LeccpInfo.Card getCard(String cardId) {
        for (LeccpInfo.Card card : mCards) {
            if (card.id.equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Applies a play request to the card's play action: 0 play (state 2, first item, position),
     * 1 stop (state 0), 2 pause (state 3), 3 resume (state 2), 4 seek, 5/6 volume one step up/down
     * within 0..100, 7/8 mute on/off, 9 get mute (reported as state 9 with isMute), 10 set volume. Answers
     * the request id, or null when the card is not in reach.
     */
    public String requestAction(String cardId, LeccpInfo.ActionRequest request) {
        LeccpInfo.Card card = getCard(cardId);
        if (card == null) {
            return null;
        }
        LeccpInfo.Action action = card.actions.get(0);
        LeccpInfo.PlayAction play = action.playAction;
        switch (request.getPlayActionType()) {
            case 0:
                play.mediaInfo = request.getMediaInfos().isEmpty() ? null : request.getMediaInfos().get(0);
                play.currentPosition = request.getPosition();
                play.state = 2;
                break;
            case 1:
                play.state = 0;
                break;
            case 2:
                play.state = 3;
                break;
            case 3:
                play.state = 2;
                break;
            case 4:
                play.currentPosition = request.getPosition();
                break;
            case 5:
                play.currentVolume = Math.min(100, play.currentVolume + 1);
                break;
            case 6:
                play.currentVolume = Math.max(0, play.currentVolume - 1);
                break;
            case 7:
                play.isMute = true;
                break;
            case 8:
                play.isMute = false;
                break;
            case 9:
                break;
            case 10:
                play.currentVolume = request.getVolume();
                break;
            default:
                break;
        }
        LeccpInfo.Action reported = action;
        if (request.getPlayActionType() == 9) {
            // The mute answer is a report of state 9; the renderer's own state stays.
            reported = new LeccpInfo.Action();
            reported.type = 0;
            reported.playAction = new LeccpInfo.PlayAction();
            reported.playAction.mediaInfo = play.mediaInfo;
            reported.playAction.isMute = play.isMute;
            reported.playAction.currentVolume = play.currentVolume;
            reported.playAction.state = 9;
        }
        LeccpInfo.Action update = reported;
        String requestId = cardId + ":" + (++mRequestCount);
        mHandler.post(() -> {
            for (LeccpListener listener : mListeners) {
                listener.onResponseAction(requestId, cardId, true, 0);
            }
            for (LeccpListener listener : mListeners) {
                listener.onCardActionUpdated(cardId, update);
            }
        });
        return requestId;
    }

    private void notifyStatus(boolean discovering) {
        LeccpInfo.Status status = new LeccpInfo.Status();
        status.isDiscovering = discovering;
        for (LeccpListener listener : mListeners) {
            listener.onStatusChanged(status);
        }
    }
}
