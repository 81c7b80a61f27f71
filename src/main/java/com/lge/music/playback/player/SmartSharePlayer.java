/*
 * Controls music playback on a remote renderer through LeccpManager. Each control method builds a
 * PlayRequest carrying an action type and sends it to the selected card with requestAction.
 * Listener callbacks feed the renderer's replies back into shared state (mPushControlState,
 * mCurrentPosition, mPlayingMediaId, mIsReadyToPlay) and pass state changes to
 * OnMultiPlayerCallbackListener. The expected order is startPushControl to get the manager and the
 * card, then setDataSource, then start; stopPushControl clears all of it. Play request ids are
 * kept in mPlayRequestId so that their responses can be matched, and a matched success is what
 * lets action updates through.
 */
package com.lge.music.playback.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.music.R;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

import java.util.ArrayList;
import java.util.List;

public class SmartSharePlayer {

    private Context mContext;
    private LeccpManager mLeccpManager;
    private LeccpInfo.Card mCard;
    private TrackInfo mTrackInfo;
    /**
     * Last playback state this class has taken from the renderer's action updates; 0 after a
     * reset. isPlaying treats 2 as playing.
     */
    private int mPushControlState;
    private boolean mIsPushControlActive;
    /**
     * True from startPushControl until the next setDataSource, so the start position given there
     * survives into the first track.
     */
    private boolean mIsStartPushControl;
    /**
     * Set only by the response to a tracked play request; while false, every action update is
     * ignored.
     */
    private boolean mIsReadyToPlay;
    // position on the renderer, in seconds
    private long mCurrentPosition;
    /**
     * Media id adopted from the first action update after a play request; a later update with a
     * different id ends push control.
     */
    private String mPlayingMediaId;
    private OnMultiPlayerCallbackListener mOnMultiPlayerCallbackListener;
    /**
     * Ids of play requests still waiting for a response. Only start() adds ids, so responses to
     * stop, pause, volume and the other requests are never matched.
     */
    private ArrayList<String> mPlayRequestId;

    /**
     * Sentinel meaning no position is known. start() turns it into 0, and action updates do not
     * overwrite it.
     */
    private static final int INIT_VALUE_OF_CURRENT_POSITION = -1010301;

    public SmartSharePlayer(Context context, OnMultiPlayerCallbackListener l) {
        mContext = context;
        mOnMultiPlayerCallbackListener = l;
        mPlayRequestId = new ArrayList<>();
    }

    /**
     * The manager is created and the listener registered only once per session. Without the system
     * feature mLeccpManager stays null, so setPushControlCard never sets mCard and every
     * card-guarded call returns early.
     */
    private void initSmartShareClient() {
        boolean hasLeccp =
                mContext.getPackageManager().hasSystemFeature("com.lge.software.leccp");
        ELog.i("hasLeccp = " + hasLeccp);

        if (! hasLeccp) {
            ELog.w("LeccpManager is unsupported.");
            return;
        }

        if (mLeccpManager == null) {
            LGContext lgContext = new LGContext(mContext);
            mLeccpManager = (LeccpManager) lgContext
                    .getLGSystemService("leccp");
            mLeccpManager.register(mLeccpListener);
        }
    }

    /**
     * pos is stored as given and later sent as the play position, which start() and the action
     * updates treat as seconds. Push control is marked active even when no card matches cardId.
     */
    public void startPushControl(String cardId, int pos) {
        ELog.i("cardId = " + cardId);
        ELog.i("currentPosition = " + pos);
        if (!MusicUtils.isSupportPushControl(mContext)) {
            ELog.w("Not support PushControl");
            return;
        }

        initSmartShareClient();
        mIsPushControlActive = true;
        setPushControlCard(cardId);
        mCurrentPosition = pos;
        mIsStartPushControl = true;
    }

    /**
     * Passing true sends a stop to the renderer before the card is dropped, because stop() needs
     * mCard. The listener is unregistered and the manager released, so the next startPushControl
     * registers again.
     */
    public void stopPushControl(boolean stopRenderer) {
        ELog.i("isStopRenderer = " + stopRenderer);

        if (stopRenderer) {
            stop();
        }

        mPlayRequestId.clear();
        mPushControlState = 0;
        mIsPushControlActive = false;
        mIsReadyToPlay = false;
        mIsStartPushControl = false;
        mPlayingMediaId = null;
        mCard = null;
        if (mLeccpManager != null) {
            mLeccpManager.unregister(mLeccpListener);
            mLeccpManager = null;
        }
    }

    /**
     * Returns 2 only when a manager and a card both exist and push control is active; in every
     * other case it returns 0.
     */
    public int getPushControlStatus() {
        ELog.i();
        int status = 0;
        if (mLeccpManager == null) {
            ELog.w("mLeccpManager is null.");
            return status;
        }

        if (mCard == null) {
            ELog.w("mCard is null.");
            return status;
        }

        try {
            if (isPushControlActive()) {
                status = 2;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        ELog.d("status = " + status);
        return status;
    }

    /**
     * An unknown cardId can leave mCard null, and then every control method becomes a no-op. mCard
     * is assigned only while a manager exists, so a non-null mCard also means requestAction has a
     * manager to call.
     */
    public void setPushControlCard(String cardId) {
        if (mLeccpManager == null) {
            ELog.w("mLeccpManager is null.");
            return;
        }

        mCard = mLeccpManager.getCard(cardId);
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }

        ELog.d("mCard.id = " + mCard.id);
    }

    public String getSelectedCardName() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return null;
        }
        return mCard.name;
    }

    /**
     * Returns null with no card, "local" when a card is kept but push control is inactive, and
     * otherwise the card id.
     */
    public String getPushControlCardId() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return null;
        }
        if (!mIsPushControlActive) {
            return "local";
        }
        return mCard.id;
    }

    public long getDuration() {
        return mTrackInfo != null ? mTrackInfo.getDuration() : 0L;
    }

    /**
     * Clears the per-track state so that the next action update can adopt the new media id. On a
     * plain track change the position goes back to the sentinel, so start() plays from 0.
     * onPrepared is called synchronously, before this method returns.
     */
    public void setDataSource(TrackInfo info) {
        ELog.d();
        mTrackInfo = info;
        mPlayingMediaId = null;
        mIsReadyToPlay = false;
        if (!mIsStartPushControl) {
            ELog.d("It is moveTrack.");
            mCurrentPosition = INIT_VALUE_OF_CURRENT_POSITION;
        }
        mPushControlState = 0;
        mIsStartPushControl = false;

        if (mOnMultiPlayerCallbackListener != null) {
            mOnMultiPlayerCallbackListener.onPrepared();
        }
    }

    /**
     * Needs setDataSource to have run first, because mTrackInfo is read without a null check. When
     * the stored state is 3 it resumes the renderer instead of sending a new play request.
     */
    public void start(int playlistId) {
        ELog.i("playType = " + playlistId + ", mCurrentPosition = " + mCurrentPosition);
        Uri uri;

        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }

        if (mPushControlState == 3) {
            ELog.d("SmartSharePlayer is paused.");
            resume();
            return;
        }

        long audioId = mTrackInfo.getAudioId();
        ELog.d("audioId = " + audioId);
        if (audioId <= 0) {
            ELog.d("audioId is invalid.");
            return;
        }

        if (playlistId == 901) {
            Uri contentUri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
            uri = Uri.withAppendedPath(contentUri, String.valueOf(audioId));
        } else {
            String path = "content://media/external/audio/media/" + audioId;
            uri = Uri.parse(path);
        }
        String id = mCard.id;
        ELog.d("cardId = " + id);
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();

        playRequest.setPlayActionType(0);
        playRequest.addContentUri(uri);
        // A track that has just been set starts at 0, while a position kept from startPushControl
        // or seek is sent as it is.
        if (mCurrentPosition == INIT_VALUE_OF_CURRENT_POSITION) {
            mCurrentPosition = 0L;
        }
        playRequest.setPosition((int) mCurrentPosition);
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
        // The response to this id, in onResponseAction, decides mIsReadyToPlay.
        mPlayRequestId.add(requestId);

        List<LeccpInfo.MediaInfo> mediaInfos =
                (List<LeccpInfo.MediaInfo>) (List) playRequest.getMediaInfos();
        // If the request's media differs from the remembered id, the id is forgotten so that the
        // next action update adopts the new one.
        for (LeccpInfo.MediaInfo mediaInfo : mediaInfos) {
            if (mediaInfo != null) {
                ELog.d("mPlayingMediaId = " + mPlayingMediaId);
                ELog.d("mediaInfo.getId() = " + mediaInfo.getId());
                if (mPlayingMediaId != null && !mPlayingMediaId.equals(mediaInfo.getId())) {
                    mPlayingMediaId = null;
                }
            }
        }
    }

    public void stop() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }

        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(1);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void resume() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }

        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(3);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void pause() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }

        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(2);
        String id = mCard.id;
        ELog.d("cardId = " + id);
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void setMute(boolean isMute) {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }
        ELog.d("isMute = " + isMute);
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        if (isMute) {
            playRequest.setPlayActionType(7);
        } else {
            playRequest.setPlayActionType(8);
        }
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    /**
     * Returns nothing to the caller. The only place this class reads a mute flag from the renderer
     * is the state 9 branch of onCardActionUpdated, which broadcasts it.
     */
    public void getMute() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(9);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void initCurrentPosition() {
        ELog.i();
        mCurrentPosition = INIT_VALUE_OF_CURRENT_POSITION;
    }

    /**
     * Converts the stored seconds to milliseconds, so 12 becomes 12000.
     */
    public long getCurrentPosition() {
        return (mCurrentPosition * 1000);
    }

    /**
     * Takes milliseconds and keeps whole seconds, for example 12345 ms becomes 12 s; zero or a
     * negative value becomes 0. The position is always stored, but only sent while the renderer is
     * playing or paused (state 2 or 3), so a later start() picks it up. Returns the input
     * unchanged, or -1 when there is no card.
     */
    public long seek(long position) {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return -1;
        }

        ELog.d("position = " + position);
        int secPosition = 0;
        if (position > 0) {
            secPosition = (int) (position / 1000);
        }

        ELog.d("secPosition = " + secPosition);
        mCurrentPosition = secPosition;

        if (mPushControlState != 2 && mPushControlState != 3) {
            ELog.d("PushControl is not playing.");
            return position;
        }

        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(4);
        playRequest.setPosition(secPosition);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
        ELog.d("=========================================================================================");

        return position;
    }

    public void setVolume(int volumePercent) {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(10);
        playRequest.setVolume(volumePercent);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void volumeUp() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(5);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public void volumeDown() {
        if (mCard == null) {
            ELog.w("mCard is null.");
            return;
        }
        LeccpInfo.ActionRequest.PlayRequest playRequest = new LeccpInfo.ActionRequest.PlayRequest();
        playRequest.setPlayActionType(6);
        String id = mCard.id;
        String requestId = mLeccpManager.requestAction(id, playRequest.getActionRequest());
        ELog.d("requestId = " + requestId);
    }

    public boolean isPlaying() {
        return mPushControlState == 2;
    }

    /**
     * Changes only the local state; nothing is sent to the renderer.
     */
    public void setStopState() {
        mPushControlState = 0;
    }

    public boolean isPushControlActive() {
        return mIsPushControlActive;
    }

    /**
     * True once a manager exists and push control is active, whether or not a card was found.
     */
    public boolean isPrepared() {
        return mLeccpManager != null && mIsPushControlActive;
    }

    private LeccpManager.LeccpListener mLeccpListener = new LeccpManager.LeccpListener() {
        @Override
        public void onCardAdded(LeccpInfo.Card card) {
            ELog.d("card = " + card);
            if (card == null) {
                ELog.w("card is null.");
                return;
            }
            ELog.d("serviceType = " + card.serviceType);
            ELog.d("================================================================================");
        }

        @Override
        public void onCardRemoved(String cardId) {
            ELog.d("cardId = " + cardId);
            if (mCard == null) {
                ELog.w("mCard is null.");
                return;
            }

            if (!mIsPushControlActive) {
                ELog.w("PushControl is not active.");
                return;
            }

            String currentCardId = mCard.id;
            ELog.d("currentCardId = " + currentCardId);
            if (currentCardId.equals(cardId)) {
                String deviceName = mCard.name;
                MusicUtils.showToast(mContext,
                        String.format(mContext.getString(R.string.sp_smartshare_devicedisconnect_NORMAL), deviceName));
                if (mPushControlState == 2) {
                    mOnMultiPlayerCallbackListener.stopPushControlFromLeccp();
                    mOnMultiPlayerCallbackListener.onPushControlStateChanged(mPushControlState);
                }
            }
            ELog.d("================================================================================");
        }

        @Override
        public void onCardActionUpdated(String cardId, LeccpInfo.Action action) {
            ELog.d("cardId = " + cardId);

            int actionType = action.type;
            ELog.d("actionType = " + actionType);
            if (actionType != 0) {
                ELog.w("It is not play type.");
                return;
            }

            if (!mIsReadyToPlay) {
                ELog.w("It is not ready");
                return;
            }

            LeccpInfo.MediaInfo mediaInfo = action.playAction.mediaInfo;
            if (mediaInfo == null) {
                ELog.w("mediaInfo is null.");
            } else {
                String mediaId = mediaInfo.getId();
                ELog.d("mediaId = " + mediaId);
                // The first update after a play adopts the reported id. Any later update with
                // another id means the renderer is playing something else, so push control is
                // stopped and the remaining fields are left untouched.
                if (mPlayingMediaId == null) {
                    mPlayingMediaId = mediaId;
                } else {
                    ELog.d("mPlayingMediaId = " + mPlayingMediaId);
                    if (!mPlayingMediaId.equals(mediaId)) {
                        ELog.w("mPlayingMediaId and mediaId is not the same.");
                        mOnMultiPlayerCallbackListener.stopPushControlFromLeccp();
                        mOnMultiPlayerCallbackListener.onPushControlStateChanged(mPushControlState);
                        return;
                    }
                }
            }

            int maxPosition = action.playAction.maxPosition;
            ELog.d("maxPosition = " + maxPosition);
            // A position is taken only when the track length is known, the stored position is not
            // the sentinel, and the reported value is not negative. With a stored 0 and a report
            // of 37, the position becomes 37 and getCurrentPosition returns 37000.
            if (maxPosition > 0) {
                int currentPosition = action.playAction.currentPosition;
                ELog.d("currentPosition = " + currentPosition);
                if ((mCurrentPosition != INIT_VALUE_OF_CURRENT_POSITION)
                        && (currentPosition > -1)) {
                    mCurrentPosition = currentPosition;
                }
            } else {
                ELog.d("maxPosition is 0.");
            }

            int pushControlState = action.playAction.state;
            ELog.d("pushControlState = " + pushControlState);

            switch (pushControlState) {
                // Stop reason 1 pauses the renderer, stores state 2, resets the position, media id
                // and readiness for the next track, and reports onCompletion(false). Reasons 2 to
                // 4 stop push control and show an error; any other reason is ignored.
                case 0:
                    int stopReason = action.playAction.stopReason;
                    ELog.d("stopReason : " + stopReason);
                    switch (stopReason) {
                        case 1:
                            pause();
                            mPushControlState = 2;
                            mCurrentPosition = INIT_VALUE_OF_CURRENT_POSITION;
                            mPlayingMediaId = null;
                            mIsReadyToPlay = false;
                            mOnMultiPlayerCallbackListener.onCompletion(false);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            mOnMultiPlayerCallbackListener.stopPushControlFromLeccp();
                            mPushControlState = pushControlState;
                            mOnMultiPlayerCallbackListener.onPushControlStateChanged(mPushControlState);
                            MusicUtils.showToast(mContext,
                                    mContext.getString(R.string.there_has_been_an_unexpected_error));
                            break;
                    }
                    break;
                // Notifies only on a change, so repeated updates in state 2 do not repeat the
                // callback.
                case 2:
                    if (mPushControlState != pushControlState) {
                        mPushControlState = pushControlState;
                        mOnMultiPlayerCallbackListener.onPushControlStateChanged(mPushControlState);
                    }
                    break;
                // States 3 and 4 are always stored and reported, even when unchanged.
                case 3:
                case 4:
                    mPushControlState = pushControlState;
                    mOnMultiPlayerCallbackListener.onPushControlStateChanged(mPushControlState);
                    break;
                // State 9 is stored, but the listener is not notified; the mute flag goes out as a
                // broadcast instead. Any state not listed here is ignored.
                case 9:
                    mPushControlState = pushControlState;
                    boolean isMute = action.playAction.isMute;
                    if (isMute) {
                        mContext.sendBroadcast(new Intent("com.lge.music.SMARTSHARE_CLIENT_MUTE_ON"));
                    } else {
                        mContext.sendBroadcast(new Intent("com.lge.music.SMARTSHARE_CLIENT_MUTE_OFF"));
                    }
                    break;
            }
            ELog.d("================================================================================");
        }

        @Override
        public void onResponseAction(String requestId, String cardId, boolean isSuccess,
                                     int errorCode) {
            ELog.d("requestId = " + requestId);
            ELog.d("cardId = " + cardId);
            ELog.d("result = " + isSuccess);
            ELog.d("reason = " + errorCode);
            if (mPlayRequestId.isEmpty()) {
                ELog.w("mPlayRequestId is empty.");
                return;
            }

            int length = mPlayRequestId.size();
            ELog.d("size = " + length);
            // The loop stops right after remove(i), so the shifted indexes are never used.
            for (int i = 0; i < length; i++) {
                String playRequestId = mPlayRequestId.get(i);
                ELog.d("playRequestId = " + playRequestId);
                if (!requestId.equals(playRequestId)) {
                    continue;
                }
                ELog.d("requestId is same.");
                mPlayRequestId.remove(i);
                mIsReadyToPlay = isSuccess;
                if (!isSuccess) {
                    // A failed play response always clears readiness. Push control stops with an
                    // error toast unless the code is 0, -8 or -12.
                    if ((errorCode != 0)
                            && (errorCode != -8)
                            && (errorCode != -12)) {
                        mOnMultiPlayerCallbackListener.stopPushControlFromLeccp();
                        MusicUtils.showToast(mContext,
                                mContext.getString(R.string.there_has_been_an_unexpected_error));
                    }
                }
                break;
            }
            ELog.d("================================================================================");
        }
    };
}
