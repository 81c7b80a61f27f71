/*
 * Drives music playback by routing every call to either a local current player (with an optional
 * next player for gapless handoff) or, while push control is active, a push-control player. An
 * integer state in mState, an error counter and three play-intent flags are shared by the command
 * methods and the player callbacks. onPrepared reads those flags to decide whether to play or only
 * report readiness, and then queues the next track. Fade-out pauses lower the volume on a
 * dedicated low-priority looper thread while a delayed message on a second handler performs the
 * real pause. An optional PhonecertManager is created by setPhonecertMode; while one exists it
 * receives session resets and listen start/stop calls and sends visualizer data back through this
 * class.
 */
package com.lge.music.playback.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lge.lgdrm.Drm;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.phonecert.PhonecertManager;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.playback.MediaPlaybackService;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.AudioEffectUtils;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpManager;

import java.io.FileNotFoundException;

/**
 * Implements the player callback listener, so the current, next and push-control players created
 * here report preparation, completion and errors back into this instance.
 */
public class MultiPlayer implements MusicUtils.Defs, OnMultiPlayerCallbackListener,
        PhonecertManager.OnVisualizerListener {
    /**
     * Lifecycle states kept in mState; OVERLAPPED_PREPARING marks a new source request that
     * arrived while an earlier asynchronous prepare was still running.
     */
    private static final int PLAYER_STATE_IDLE = 0;
    private static final int PLAYER_STATE_PLAY = 1;
    private static final int PLAYER_STATE_PAUSED = 2;
    private static final int PLAYER_STATE_PREPARING = 3;
    private static final int PLAYER_STATE_PREPARED = 4;
    private static final int PLAYER_STATE_STOPPED = 5;
    private static final int PLAYER_STATE_RELEASED = 6;
    private static final int PLAYER_STATE_RELEASING = 7;
    private static final int PLAYER_STATE_ERROR = 8;
    private static final int PLAYER_STATE_OVERLAPPED_PREPARING = 9;

    /**
     * Replaced by a fresh instance when reset() hits an IllegalStateException, so other code
     * should not keep its own reference.
     */
    private CurrentPlayer mCurrentPlayer;
    /**
     * Null when no gapless track is queued; prepare*Gapless, resetGapless and releaseGapless null
     * it, and onCompletion drops it after a gapless handoff.
     */
    private NextPlayer mNextPlayer;
    private SmartSharePlayer mSmartSharePlayer;
    private Context mContext;
    private MusicDrmManager mDrmManager;
    private PowerManager.WakeLock mWakeLock;
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
    /**
     * Track held by mNextPlayer; onCompletion promotes it to mTrackInfo when the handoff succeeds.
     */
    private TrackInfo mNextTrackInfo;
    /**
     * Raised on each rejected source, failed prepare or player error, and cleared by reset() or a
     * successful onPrepared.
     */
    private int mErrorCount;
    private int mState;
    /**
     * Whether playback was running when the latest source was set; onPrepared resumes playback if
     * it was.
     */
    private boolean mIsPrevPlaying;
    /**
     * Caller's request to start playback once the source is prepared; onPrepared consumes and
     * clears it.
     */
    private boolean mIsShouldBePlay;
    /**
     * Position in ms saved when push control stops; -1 means none is stored. onPrepared seeks to
     * it, and startPushControl sends it, when one is stored.
     */
    private long mSmartSharePlayerPosition = -1;

    private TrackInfo mTrackInfo;

    private FadeOutHandler mFadeOutHandler;
    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that builds this
     * object; it does the real pause once the fade-out delay ends.
     */
    private Handler mPauseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            ELog.d();
            mFadeOutHandler.removeMessages(MSG_FADE_OUT);

            pause(false);
        }
    };
    private FadeOutWorker mFadeOutWorker;

    /**
     * Volume applied during fade-out, read and written only by FadeOutHandler on the worker
     * thread; 1.0 is full volume.
     */
    private float mCurrentVolume = 1.0f;
    public static final int MSG_FADE_OUT = 0;
    // interval between fade-out volume steps, in ms
    private static final int DELAY_FOR_FADE_OUT = 7;
    public static final int MSG_FADE_CLEAR = 1;
    public static final int MSG_PAUSE = 2;
    /**
     * At a 0.02 step every 7 ms, the volume reaches zero after about 50 steps (about 350 ms), so
     * it is silent before this 500 ms delayed pause fires.
     */
    public static final int DELAY_FOR_PAUSE = 500;
    /**
     * Set by setMovingTrackWhilePlay so that isPlaying still reports true while the next track is
     * being prepared; onPrepared and reset() clear it.
     */
    private boolean mIsMovingTrackWhilePlay;
    private PhonecertManager mPhonecertManager;

    private LeccpManager mLeccpManager;
    private LeccpManager.LeccpListener mLeccpListener = new LeccpManager.LeccpListener() {
        @Override
        public void onResponseAction(String requestID, String cardID, boolean result, int reason) {
            ELog.d("requestId = " + requestID + ", cardId = " + cardID + ", result = " + result
                    + ", reason = " + reason);
        }
    };

    public MultiPlayer(Context context, IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mContext = context;
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;

        // A partial wake lock with reference counting off, so one release() undoes any number of
        // timed acquire() calls made in onCompletion.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.setReferenceCounted(false);

        mCurrentPlayer = new CurrentPlayer(context, this);
        mNextPlayer = new NextPlayer(context, this);
        mSmartSharePlayer = new SmartSharePlayer(context, this);
        mDrmManager = new MusicDrmManager();

        // The worker constructor blocks until its thread has created a Looper, so the handler
        // built on the next line always gets a non-null looper.
        mFadeOutWorker = new FadeOutWorker("FadeOut Worker");
        mFadeOutHandler = new FadeOutHandler(mFadeOutWorker.getLooper());
    }

    /**
     * Synchronous variant: the source is fully ready when this returns true, and the state goes
     * straight to PREPARED without waiting for an onPrepared callback.
     */
    public boolean setDataSource(TrackInfo trackInfo, boolean isShouldBePlay) {
        ELog.i("isShouldBePlay = " + isShouldBePlay);
        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            mErrorCount++;
            return false;
        }
        String audioPath = trackInfo.getAudioPath();
        // checkDRMType returns a positive value for an empty path or a rejected DRM file, 0 for
        // DRM content that needs decryption set up, and -1 for plain content.
        int drmType = checkDRMType(audioPath);
        ELog.d("drmType = " + drmType);
        if (drmType > 0) {
            ELog.w("drmType is invalid.");
            mErrorCount++;
            return false;
        }
        if (drmType == 0) {
            initializeDRM(audioPath, drmType);
        }
        mTrackInfo = trackInfo;
        // Captured before the new source replaces the old one, because isPlaying() reads state
        // that the source switch resets.
        mIsPrevPlaying = isPlaying();
        mIsShouldBePlay = isShouldBePlay;

        // Under push control the local players are left untouched and only the push-control player
        // gets the new track.
        if (isPushControlActive()) {
            mState = PLAYER_STATE_IDLE;

            mSmartSharePlayer.setDataSource(mTrackInfo);
            mState = PLAYER_STATE_PREPARED;
        } else {
            mState = PLAYER_STATE_IDLE;
            try {
                // Any queued gapless player belongs to the previous track, so it is released
                // before the current player switches source.
                if (mNextPlayer != null) {
                    mNextPlayer.release();
                }
                mCurrentPlayer.setDataSource(mTrackInfo);
                mState = PLAYER_STATE_PREPARED;
                // The analytics session follows the audio session id of the newly prepared player.
                if (mPhonecertManager != null) {
                    mPhonecertManager.resetAnalyticsVariables(getAudioSessionId());
                }
            } catch (Exception e) {
                ELog.e(e.toString());
                mErrorCount++;
                ELog.d("mErrorCount = " + mErrorCount);

                mState = PLAYER_STATE_ERROR;
                return false;
            }
        }

        return true;
    }

    /**
     * Asynchronous variant: returns -1 when the request is accepted or deferred, and an error code
     * otherwise; completion arrives later through onPrepared.
     */
    public int setDataSourceAsync(TrackInfo trackInfo, boolean isShouldBePlay) {
        ELog.i("isShouldBePlay = " + isShouldBePlay);

        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            mErrorCount++;
            return MediaPlaybackService.PLAYBACK_FAILED_ERROR;
        } else if (mState == PLAYER_STATE_PREPARING || mState == PLAYER_STATE_OVERLAPPED_PREPARING) {
            ELog.w("PLAYER_STATE_OVERLAPPED_PREPARING. Wait for completing previous preparing. mState = " + mState);
            mState = PLAYER_STATE_OVERLAPPED_PREPARING;
            mIMediaPlaybackServiceController.executePlay(true, 50L);
            return -1;
        }

        String audioPath = trackInfo.getAudioPath();
        int drmType = checkDRMType(audioPath);
        ELog.d("drmType = " + drmType);
        if (drmType > 0) {
            ELog.w("drmType is invalid.");
            mErrorCount++;
            return MediaPlaybackService.PLAYBACK_FAILED_ERROR;
        }

        if (drmType == 0) {
            initializeDRM(audioPath, drmType);
        }
        mTrackInfo = trackInfo;
        mIsPrevPlaying = isPlaying();
        mIsShouldBePlay = isShouldBePlay;

        if (isPushControlActive()) {
            mState = PLAYER_STATE_IDLE;

            // The push-control source is set on a new thread, so this method returns before that
            // call finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mSmartSharePlayer.setDataSource(mTrackInfo);
                }
            }).start();
            mState = PLAYER_STATE_PREPARING;
        } else {
            mState = PLAYER_STATE_IDLE;
            try {
                // A missing file is reported with its own error code, kept apart from other
                // failures, so callers can tell the two cases apart.
                mCurrentPlayer.setDataSourceAsync(trackInfo);
                mState = PLAYER_STATE_PREPARING;

                if (mPhonecertManager != null) {
                    mPhonecertManager.resetAnalyticsVariables(getAudioSessionId());
                }
            } catch (FileNotFoundException e) {
                ELog.e(e.toString());
                mErrorCount++;
                ELog.d("mErrorCount = " + mErrorCount);
                mState = PLAYER_STATE_ERROR;
                return MediaPlaybackService.FILE_NOT_FOUND_ERROR;
            } catch (Exception e) {
                ELog.e(e.toString());
                mErrorCount++;
                ELog.d("mErrorCount = " + mErrorCount);
                mState = PLAYER_STATE_ERROR;
                return MediaPlaybackService.PLAYBACK_FAILED_ERROR;
            }
        }
        return -1;
    }

    /**
     * Builds a new next player and prepares it synchronously. Nothing is prepared when queueing is
     * not allowed, when the DRM check rejects the file, or while push control is active.
     */
    public void prepareGapless(TrackInfo nextTrackInfo) {
        ELog.i();
        if (nextTrackInfo == null) {
            ELog.w("nextTrackInfo is null.");
            return;
        }

        // When no next track should be queued, any earlier next player is dropped and unlinked
        // from the current player.
        if (!isPrepareGapless()) {
            ELog.d("isPrepareGapless is false.");
            resetGapless(false);
            return;
        }

        String audioPath = nextTrackInfo.getAudioPath();
        int drmType = checkDRMType(audioPath);
        ELog.d("drmType = " + drmType);
        if (drmType > 0) {
            ELog.w("drmType is invalid.");
            resetGapless(false);
            return;
        }

        // Under push control no next player is created, but one that already exists is left as it
        // is.
        if (!isPushControlActive()) {
            if (mNextPlayer != null) {
                mNextPlayer.release();
                mNextPlayer = null;
                mNextTrackInfo = null;
            }
            mNextTrackInfo = nextTrackInfo;
            mNextPlayer = new NextPlayer(mContext, this);
            mNextPlayer.setDataSource(nextTrackInfo);
        }
    }

    /**
     * Asynchronous form of prepareGapless. It also stays off while a Phonecert mode is set; the
     * new player becomes linked in onPreparedGapless once it is ready.
     */
    public void prepareAsyncGapless(TrackInfo nextTrackInfo) {
        ELog.i();
        if (nextTrackInfo == null) {
            ELog.w("nextTrackInfo is null.");
            return;
        }

        if (getPhonecertMode() != 0) {
            ELog.d("It is Phonecert Mode.");
            return;
        }

        if (!isPrepareGapless()) {
            ELog.d("isPrepareGapless is false.");
            resetGapless(true);
            return;
        }

        String audioPath = nextTrackInfo.getAudioPath();
        int drmType = checkDRMType(audioPath);
        ELog.d("drmType = " + drmType);
        if (drmType > 0) {
            ELog.w("drmType is invalid.");
            resetGapless(true);
            return;
        }
        if (!isPushControlActive()) {
            if (mNextPlayer != null) {
                mNextPlayer.release();
                mNextPlayer = null;
                mNextTrackInfo = null;
            }
            mNextTrackInfo = nextTrackInfo;
            mNextPlayer = new NextPlayer(mContext, this);
            // The next player shares the current player's audio session id, so session-based
            // effects and analytics carry over across the handoff.
            mNextPlayer.setAudioSessionId(getAudioSessionId());
            mNextPlayer.setDataSourceAsync(nextTrackInfo);
        }
    }

    /**
     * Releases any next player and unlinks it from the current player; errors from the unlink are
     * only logged, because the current player may not accept the call in its present state.
     */
    @Override
    public void resetGapless(boolean isAsync) {
        ELog.i();
        if (mNextPlayer != null) {
            mNextPlayer.release();
            mNextPlayer = null;
            mNextTrackInfo = null;
        }
        try {
            mCurrentPlayer.setNextMediaPlayer(null, isAsync);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Under push control, readiness comes from the push-control player; locally, PREPARED, PLAY
     * and PAUSED count as prepared, while PREPARING, STOPPED, ERROR and the release states do not.
     */
    public boolean isPrepared() {
        if (isPushControlActive()) {
            return mSmartSharePlayer.isPrepared();
        } else if (mCurrentPlayer != null) {
            if (mState == PLAYER_STATE_PREPARED || mState == PLAYER_STATE_PLAY
                    || mState == PLAYER_STATE_PAUSED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True in states where the local player has not been started, or while a fade-out pause is
     * still pending; pause() skips calling the player in these cases but still records PAUSED.
     */
    public boolean isNotNeedToPause() {
        return (mState == PLAYER_STATE_RELEASED || mState == PLAYER_STATE_RELEASING
                || mState == PLAYER_STATE_PREPARED || mState == PLAYER_STATE_PREPARING
                || mState == PLAYER_STATE_OVERLAPPED_PREPARING || isPausing());
    }

    /**
     * Local start first cancels any pending fade-out pause, then queues MSG_FADE_CLEAR so the
     * worker thread restores full volume; that restore runs on the worker thread and may finish
     * after the player has already started.
     */
    public void start() {
        ELog.d();
        if (isPushControlActive()) {
            int playType = mIMediaPlaybackServiceController.getPlayType();
            mSmartSharePlayer.start(playType);
            mState = PLAYER_STATE_PLAY;

        } else {
            try {
                if (isPausing()) {
                    mPauseHandler.removeMessages(MSG_PAUSE);
                }
                if (mFadeOutHandler.hasMessages(MSG_FADE_OUT)) {
                    mFadeOutHandler.removeMessages(MSG_FADE_OUT);
                }
                mFadeOutHandler.sendEmptyMessage(MSG_FADE_CLEAR);

                mCurrentPlayer.start();
                mState = PLAYER_STATE_PLAY;

                if (mPhonecertManager != null) {
                    mPhonecertManager.startListen(getAudioSessionId());
                }
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
                // A player refusing to start is handled like a playback error: the current player
                // is reset and the controller is notified.
                onError(MediaPlaybackService.PLAYBACK_FAILED_ERROR, 0);
            }
        }
    }

    /**
     * Under push control, stop only pauses the remote player and marks it stopped. The DRM consume
     * info and the stop log are handled in both modes.
     */
    public void stop() {
        ELog.i();
        if (isPushControlActive()) {
            mSmartSharePlayer.pause();
            mSmartSharePlayer.setStopState();
            mState = PLAYER_STATE_STOPPED;
        } else {
            try {
                mCurrentPlayer.stop();
                mState = PLAYER_STATE_STOPPED;

                if (mPhonecertManager != null) {
                    mPhonecertManager.stopListen(3);
                }
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
                onError(MediaPlaybackService.PLAYBACK_FAILED_ERROR, 0);
            }
        }

        mDrmManager.deleteConsumeInfo();
        LDBUtils.sendLog(mContext, "Music_Stop");
    }

    /**
     * RELEASING is set before stop() so that any onError raised during teardown returns early
     * instead of resetting and notifying the controller.
     */
    public void release() {
        ELog.d();
        mState = PLAYER_STATE_RELEASING;

        stop();
        // Turning the Phonecert mode off releases its manager before the players it listens to are
        // released.
        if (mPhonecertManager != null) {
            setPhonecertMode(0);
        }
        if (!isPushControlActive()) {
            try {
                if (mNextPlayer != null) {
                    mNextPlayer.release();
                }
                mCurrentPlayer.release();
                mState = PLAYER_STATE_RELEASED;
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
                onError(MediaPlaybackService.PLAYBACK_FAILED_ERROR, 0);
            }
        }
        unregisterLeccpManager();
        mDrmManager.deleteConsumeInfo();
        mWakeLock.release();
        // Quitting the worker ends its Looper; the field is nulled so a second release() does not
        // quit it again.
        if (mFadeOutWorker != null) {
            mFadeOutWorker.quit();
            mFadeOutWorker = null;
        }
    }

    /**
     * With fade-out, this only starts the fade and schedules the real pause (pause(false))
     * DELAY_FOR_PAUSE ms later; isPausing() stays true until then.
     */
    public void pause(boolean hasFadeOut) {
        ELog.d("hasFadeOut = " + hasFadeOut);
        if (isPushControlActive()) {
            mSmartSharePlayer.pause();
            mState = PLAYER_STATE_PAUSED;
            LDBUtils.sendLog(mContext, "Music_Pause");
            return;
        }

        if (hasFadeOut) {
            mFadeOutHandler.sendEmptyMessage(MSG_FADE_OUT);
            mPauseHandler.sendEmptyMessageDelayed(MSG_PAUSE, DELAY_FOR_PAUSE);
        } else {
            try {
                // Cancels any fade or delayed pause still pending, so an immediate pause is not
                // repeated by the delayed one.
                mFadeOutHandler.removeMessages(MSG_FADE_OUT);
                mPauseHandler.removeMessages(MSG_PAUSE);
                ELog.d("mState = " + mState);
                if (isNotNeedToPause()) {
                    ELog.d("mState is not ready.");
                } else {
                    mCurrentPlayer.pause();
                }
                mState = PLAYER_STATE_PAUSED;

                if (mPhonecertManager != null) {
                    // The Phonecert listener is stopped with a different code depending on whether
                    // playback should resume when audio focus returns.
                    if (mIMediaPlaybackServiceController.isNeedToPlayWhenAudioFocusGain()) {
                        mPhonecertManager.stopListen(2);
                    } else {
                        mPhonecertManager.stopListen(1);
                    }
                }
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
                onError(MediaPlaybackService.PLAYBACK_FAILED_ERROR, 0);
            }

            LDBUtils.sendLog(mContext, "Music_Pause");
        }
    }

    /**
     * Before preparation, the duration stored in the track is returned, so a track still loading
     * can still show its length; -1 when there is no track or the player throws.
     */
    public long duration() {
        if (isPrepared()) {
            try {
                if (isPushControlActive()) {
                    return mSmartSharePlayer.getDuration();
                } else {
                    return mCurrentPlayer.getDuration();
                }
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
            }
        } else {
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return -1;
            }
            return mTrackInfo.getDuration();
        }
        return -1;
    }

    /**
     * Returns -1 while nothing is prepared or when the local player refuses the query.
     */
    public long position() {
        long currentPosition = -1;
        if (isPrepared()) {
            if (isPushControlActive()) {
                currentPosition = mSmartSharePlayer.getCurrentPosition();
            } else {
                try {
                    currentPosition = mCurrentPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    ELog.e(e.toString());
                }
            }
        }
        return currentPosition;
    }

    public long getSecondaryPosition() {
        return mCurrentPlayer.getSecondaryPosition();
    }

    public void initCurrentPosition() { mSmartSharePlayer.initCurrentPosition(); }

    /**
     * Returns the requested position on success and -1 when not prepared or the local seek throws;
     * the local player takes an int, so the value is cast.
     */
    public long seek(long position) {
        ELog.d("position = " + position);
        if (!isPrepared()) {
            ELog.w("It is not prepared.");
            return -1;
        }

        if (isPushControlActive()) {
            mSmartSharePlayer.seek(position);
            // Under push control, a seek while not playing also starts playback at that position.
            if (!isPlaying()) {
                start();
            }
        } else {
            try {
                mCurrentPlayer.seekTo((int) position);
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
                position = -1;
            }
        }
        return position;
    }

    /**
     * Applies only when the controller's play type is 900, push control is off and the current
     * track has an audio path. The player's existing params are read and only speed and pitch are
     * replaced, so its other settings stay as they are.
     */
    public void setPlaybackParams(PlaybackParams playbackParams) {
        ELog.d();
        int playType = mIMediaPlaybackServiceController.getPlayType();
        ELog.d("playType = " + playType);
        if (playType != 900) {
            ELog.d("playType is not local type.");
            return;
        }

        if (isPushControlActive()) {
            ELog.d("SmartSharePlayer is active.");
            return;
        }

        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }

        String audioPath = mTrackInfo.getAudioPath();
        if (TextUtils.isEmpty(audioPath)) {
            ELog.w("mAudioPath is empty.");
            return;
        }

        try {
            PlaybackParams param = mCurrentPlayer.getPlaybackParams();
            param.setSpeed(playbackParams.getSpeed());
            param.setPitch(playbackParams.getPitch());
            mCurrentPlayer.setPlaybackParams(param);
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Falls back to 1.0 when not prepared or when reading the params fails.
     */
    public float getPlaybackSpeed() {
        ELog.i();
        float playbackSpeed = 1.0f;

        if (isPrepared()) {
            try {
                playbackSpeed = mCurrentPlayer.getPlaybackParams().getSpeed();
            } catch (Exception e) {
                ELog.w(e.toString());
            }
        }

        ELog.d("playbackSpeed = " + playbackSpeed);
        return playbackSpeed;
    }

    /**
     * Ignored unless playing, so a speed set while paused or preparing is not applied.
     */
    public void setPlaybackSpeed(final float playbackSpeed) {
        ELog.d("setPlaybackSpeed = " + playbackSpeed);

        if (!isPlaying()) {
            ELog.d("Do not set playback speed.");
            return;
        }

        try {
            PlaybackParams param = mCurrentPlayer.getPlaybackParams();
            param.setSpeed(playbackSpeed);
            mCurrentPlayer.setPlaybackParams(param);
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Falls back to 0 when not prepared or when reading fails.
     */
    public float getPitch() {
        ELog.i();
        float pitch = 0;
        if (isPrepared()) {
            try {
                pitch = mCurrentPlayer.getPlaybackParams().getPitch();
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
        ELog.d("pitch = " + pitch);
        return pitch;
    }

    /**
     * Like setPlaybackSpeed, this only applies while playing, and only the pitch of the current
     * params changes.
     */
    public void setPitch(final float pitch) {
        ELog.d("setPitch = " + pitch);

        if (!isPlaying()) {
            ELog.d("Do not set playback pitch.");
            return;
        }

        try {
            PlaybackParams param = mCurrentPlayer.getPlaybackParams();
            param.setPitch(pitch);
            mCurrentPlayer.setPlaybackParams(param);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * The push-control player takes an int, so a fractional volume is truncated, e.g. 0.8 becomes
     * 0; a local volume applies to both channels.
     */
    public void setVolume(float vol) {
        if (isPrepared()) {
            if (isPushControlActive()) {
                mSmartSharePlayer.setVolume((int) vol);
            } else {
                try {
                    mCurrentPlayer.setVolume(vol, vol);
                } catch (IllegalStateException e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * Returns 0 under push control or before preparation; callers such as the effect and Phonecert
     * code receive that 0 in those cases.
     */
    public int getAudioSessionId() {
        int sessionId = 0;
        if (!isPushControlActive()) {
            if (isPrepared()) {
                try {
                    sessionId = mCurrentPlayer.getAudioSessionId();
                    ELog.d("sessionId = " + sessionId);
                } catch (IllegalStateException e) {
                    ELog.e(e.toString());
                }
            }
        }
        ELog.d("sessionId = " + sessionId);
        return sessionId;
    }

    /**
     * Mode selection: a no-effect setting forces 0, the value 7 is remapped to 8, and a hi-fi file
     * forces 0 again. For example, mode 7 with no hi-fi file playing applies 8.
     */
    public void setAudioEffect(int audioEffectMode, int whatMode) {
        int outAudioEffect = 0;
        if (MusicUtils.isUsingNoAudioEffect(mContext, whatMode)) {
            outAudioEffect = 0;
        } else {
            outAudioEffect = audioEffectMode;
        }
        int sessionId = getAudioSessionId();
        if (outAudioEffect == 7) {
            outAudioEffect = 8;
        }

        if (isPrepared()) {
            if (!isPushControlActive()) {
                try {
                    boolean isHifiFilePlaying = mIMediaPlaybackServiceController.isHifiFilePlaying();
                    if (isHifiFilePlaying) {
                        outAudioEffect = 0;
                    }

                    AudioEffectUtils.setAudioEffect(outAudioEffect, whatMode, sessionId);
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }

        ELog.d("audioEffectMode = " + audioEffectMode + " / outAudioEffect = " + outAudioEffect);
    }

    /**
     * While a hi-fi file plays, every audio effect is turned off instead of the custom EQ band and
     * gain being applied.
     */
    public void setCustomEQ(int iNumBand, int iNumGain) {
        int sessionId = getAudioSessionId();

        ELog.d("[Audio Effect] iNumBand = " + iNumBand + " iNumGain = " + iNumGain);

        if (isPrepared()) {
            if (!isPushControlActive()) {
                try {
                    boolean isHifiFilePlaying = mIMediaPlaybackServiceController.isHifiFilePlaying();
                    if (isHifiFilePlaying) {
                        AudioEffectUtils.disableAudioEffect();
                    } else {
                        AudioEffectUtils.setCustomEQ(iNumBand, iNumGain, sessionId);
                    }
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * If the current player refuses to reset, it is released and replaced with a new instance; in
     * that branch the error count, state and moving-track flag keep their old values.
     */
    public void reset() {
        ELog.i();
        try {
            if (mNextPlayer != null) {
                mNextPlayer.release();
            }
            mCurrentPlayer.reset();
            mErrorCount = 0;
            mState = PLAYER_STATE_IDLE;
            mIsMovingTrackWhilePlay = false;
        } catch (IllegalStateException e) {
            ELog.e(e.toString());
            mCurrentPlayer.release();
            mCurrentPlayer = new CurrentPlayer(mContext, this);
        }
    }

    public boolean isPreparing() {
        return (mState == PLAYER_STATE_PREPARING || mState == PLAYER_STATE_OVERLAPPED_PREPARING);
    }

    /**
     * When nothing is prepared, the moving-track flag alone decides the answer. Locally, PLAY or
     * that flag counts as playing unless a fade-out pause is pending; under push control, either
     * the remote player or the PLAY state is enough.
     */
    public boolean isPlaying() {
        if (!isPrepared()) {
            return mIsMovingTrackWhilePlay;
        } else if (isPushControlActive()) {
            if (mSmartSharePlayer.isPlaying() || mState == PLAYER_STATE_PLAY) {
                return true;
            }
        } else {
            try {
                boolean isPlaying = (mState == PLAYER_STATE_PLAY) || mIsMovingTrackWhilePlay;
                if (isPlaying && isPausing()) {
                    isPlaying = false;
                    ELog.d("isPausing = true");
                }
                return isPlaying;
            } catch (IllegalStateException e) {
                ELog.e(e.toString());
            }
        }
        return false;
    }

    /**
     * A fade-out pause is in progress exactly while its delayed MSG_PAUSE is still queued.
     */
    public boolean isPausing() {
        return mPauseHandler.hasMessages(MSG_PAUSE);
    }

    public boolean isPaused() {
        return mState == PLAYER_STATE_PAUSED;
    }

    public boolean isPushControlActive() {
        return mSmartSharePlayer.isPushControlActive();
    }

    public String getSmartShareRendererName() {
        return mSmartSharePlayer.getSelectedCardName();
    }

    public int getPushControlStatus() {
        return mSmartSharePlayer.getPushControlStatus();
    }

    public String getPushControlCardId() {
        return mSmartSharePlayer.getPushControlCardId();
    }

    public void setPushControlMute(boolean mute) {
        mSmartSharePlayer.setMute(mute);
    }

    public void getPushControlMute() {
        mSmartSharePlayer.getMute();
    }

    public void pushControlVolumeUp() {
        mSmartSharePlayer.volumeUp();
    }

    public void pushControlVolumeDown() {
        mSmartSharePlayer.volumeDown();
    }

    public void setPushControlVolume(int vol) {
        mSmartSharePlayer.setVolume(vol);
    }

    public void setPushControlCard(String cardId) {
        mSmartSharePlayer.setPushControlCard(cardId);
    }

    /**
     * Sends the start position in whole seconds. With a stored position of 95500 ms it sends 95;
     * if neither a stored nor a current position exists, -1 / 1000 truncates to 0.
     */
    public void startPushControl(String cardId) {
        ELog.d("cardId = " + cardId);

        long position = mSmartSharePlayerPosition;

        // With no stored position, the current position is used; either one is turned from ms
        // into seconds.
        if (position <= -1) {
            position = position();
        }
        mSmartSharePlayer.startPushControl(cardId, (int) (position / 1000L));
    }

    /**
     * Saves the current position before leaving push control, so that a later startPushControl or
     * onPrepared can resume from it.
     */
    @Override
    public void stopPushControl() {
        ELog.i();
        mSmartSharePlayerPosition = position();
        mSmartSharePlayer.stopPushControl(true);
    }

    /**
     * Saves the position, stops push control and restarts the same track locally with play
     * requested; onPrepared then seeks to the saved position and clears it back to -1.
     */
    @Override
    public void stopPushControlFromLeccp() {
        ELog.i();
        mSmartSharePlayerPosition = position();
        mSmartSharePlayer.stopPushControl(false);
        // Only -1 means the request was accepted or deferred; any other value is an error code
        // from setDataSourceAsync.
        boolean isDataSourceResult = setDataSourceAsync(mTrackInfo, true) == -1;

        if (!isDataSourceResult) {
            ELog.w("isDataSourceResult is false.");
        }
    }

    /**
     * Maps the push-control state to a local one: 0 becomes STOPPED, 1 PREPARED, 2 PLAY, and any
     * other value PAUSED. The controller is then told to refresh.
     */
    @Override
    public void onPushControlStateChanged(int state) {
        ELog.i("pushControlState = " + state);
        switch (state) {
            case 0:
                mState = PLAYER_STATE_STOPPED;
                break;
            case 1:
                mState = PLAYER_STATE_PREPARED;
                break;
            case 2:
                mState = PLAYER_STATE_PLAY;
                break;
            default:
                mState = PLAYER_STATE_PAUSED;
                break;
        }
        ELog.d("mState = " + mState);
        mIMediaPlaybackServiceController.onPushControlStateChanged();
    }

    /**
     * Called after an asynchronous prepare. The order matters: a pending overlapped request stops
     * processing early, errors are cleared, a podcast resumes just before its bookmark, a saved
     * push-control position is restored, play intent is applied, and only then is the next track
     * queued.
     */
    @Override
    public void onPrepared() {
        // check if new setDataSource is called.
        if (mState == PLAYER_STATE_OVERLAPPED_PREPARING) {
            ELog.w("Ignore because new setDataSource is waiting.");
            mState = PLAYER_STATE_PREPARED;
            return;
        }

        // An unexpected state is only logged, and processing continues as a normal prepare.
        if (mState != PLAYER_STATE_PREPARING) {
            ELog.w("MultiPlayer is wrong state , mState = " + mState);
        }

        ELog.i("mIsShouldBePlay = " + mIsShouldBePlay);

        mState = PLAYER_STATE_PREPARED;

        if (mErrorCount != 0) {
            mErrorCount = 0;
        }

        // Resumes podcasts 5000 ms before their bookmark, e.g. a bookmark of 60000 seeks to 55000;
        // a bookmark below 5000 gives a negative target, which is passed to the player unchanged.
        if (mTrackInfo != null && mTrackInfo.isPodcast()) {
            ELog.d("It is podcast content.");
            int bookmark = mTrackInfo.getBookMark();
            mCurrentPlayer.seekTo(bookmark - 5000);

        }

        if (mSmartSharePlayerPosition > -1) {
            mIMediaPlaybackServiceController.seek(mSmartSharePlayerPosition);
            mSmartSharePlayerPosition = -1;
        }

        ELog.d("mIsPrevPlaying = " + mIsPrevPlaying);
        ELog.d("mIsMovingTrackWhilePlay = " + mIsMovingTrackWhilePlay);
        // Any of the three play-intent flags starts playback, and all three are cleared together
        // so they cannot trigger again on a later prepare.
        if (mIsShouldBePlay || mIsPrevPlaying || mIsMovingTrackWhilePlay) {
            mIMediaPlaybackServiceController.play();
            mIsPrevPlaying = false;
            mIsShouldBePlay = false;
            mIsMovingTrackWhilePlay = false;
        } else {
            mIMediaPlaybackServiceController.onAsyncPrepared();
        }

        // A next track is queued only for local playback; under push control, any existing next
        // player is released.
        if (!isPushControlActive()) {
            mIMediaPlaybackServiceController.prepareAsyncGapless();
        } else {
            releaseGapless();
        }
    }

    @Override
    public void onSeekCompleted() {
        ELog.d();
        mIMediaPlaybackServiceController.updateMediaSessionState(false);
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        mTrackInfo = trackInfo;
    }

    /**
     * With repeat mode 0, queueing stops at the last track: position 9 of 10 tracks gives false
     * and position 8 gives true. Repeat mode 1 always gives false, and any other mode gives true.
     */
    @Override
    public boolean isPrepareGapless() {
        int repeatMode = mIMediaPlaybackServiceController.getRepeatMode();
        ELog.d("repeatMode = " + repeatMode);
        boolean isPrepareGapless = true;
        if (repeatMode == 0) {
            int trackPosition = mIMediaPlaybackServiceController.getTrackPosition();
            int tracksSize = mIMediaPlaybackServiceController.getTrackSize();

            if (trackPosition >= tracksSize - 1) {
                isPrepareGapless = false;
            }
        } else if (repeatMode == 1) {
            isPrepareGapless = false;
        }
        return isPrepareGapless;
    }

    @Override
    public void onPreparedGapless(MediaPlayer mediaPlayer, boolean isAsync) {
        ELog.d("mediaPlayer = " + mediaPlayer + " / isAsync = " + isAsync);
        // A next player that becomes ready before the current one is dropped, because a next
        // player can only be linked to a prepared current player; so is one released meanwhile.
        if (!isPrepared() || mNextPlayer == null) {
            ELog.w("CurrentPlayer is not prepared.");
            return;
        }

        try {
            mCurrentPlayer.setNextMediaPlayer(mediaPlayer, isAsync);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * On a gapless handoff, the next player's reference is dropped without releasing it, and its
     * track becomes the current one; otherwise the state goes IDLE and the controller is asked to
     * repeat.
     */
    @Override
    public void onCompletion(boolean isNextPrepared) {
        ELog.i("isNextPrepared = " + isNextPrepared);

        if (isNextPrepared) {
            mNextPlayer = null;
            mTrackInfo = mNextTrackInfo;
            mNextTrackInfo = null;
            mIMediaPlaybackServiceController.nextFromGapless();
            mState = PLAYER_STATE_PLAY;
        } else {
            mState = PLAYER_STATE_IDLE;
            mIMediaPlaybackServiceController.repeat(0, true);
        }

        // Keeps the CPU awake for up to 30 s while the controller handles the track change; the
        // lock is not reference counted.
        mWakeLock.acquire(30000);

        if (mPhonecertManager != null) {
            mPhonecertManager.resetAnalyticsVariables(getAudioSessionId());
            mPhonecertManager.startListen(getAudioSessionId());
        }
    }

    /**
     * Resets the current player, forgets the track and counts the error before notifying the
     * controller; errors raised while releasing are ignored.
     */
    @Override
    public void onError(int what, int extra) {
        ELog.w("what = " + what + ", extra = " + extra);

        if (mState == PLAYER_STATE_RELEASING) {
            ELog.d("mState is PLAYER_STATE_RELEASING.");
            return;
        }

        if (mNextPlayer != null) {
            mNextPlayer.release();
        }

        try {
            mCurrentPlayer.reset();
        } catch (IllegalStateException e) {
            ELog.e(e.toString());
        }

        mTrackInfo = null;
        mState = PLAYER_STATE_ERROR;
        mErrorCount++;
        mIMediaPlaybackServiceController.onError(what, extra);
    }

    /**
     * Unlike resetGapless, this does nothing when no next player exists, and always unlinks
     * asynchronously.
     */
    public void releaseGapless() {
        ELog.i();
        if (mNextPlayer != null) {
            mNextPlayer.release();
            mNextPlayer = null;
            mNextTrackInfo = null;
            try {
                mCurrentPlayer.setNextMediaPlayer(null, true);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Registers only on devices that report the leccp system feature, and only once while a
     * manager is held; a failure is logged and leaves the field null.
     */
    public void registerLeccpManager() {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager.hasSystemFeature("com.lge.software.leccp")) {
            if (mLeccpManager == null) {
                try {
                    ELog.d("LeccpManager register");
                    LGContext lgContext = new LGContext(mContext);
                    mLeccpManager = (LeccpManager) lgContext.getLGSystemService("leccp");
                    mLeccpManager.register(mLeccpListener);
                } catch (Exception e) {
                    ELog.w(e.toString());
                }
            }
        }
    }

    /**
     * The field is cleared even when unregistering throws, so a later register call can try again.
     */
    public void unregisterLeccpManager() {
        if (mLeccpManager != null) {
            try {
                ELog.d("LeccpManager unregister");
                mLeccpManager.unregister(mLeccpListener);
            } catch (Exception e) {
                ELog.w(e.toString());
            } finally {
                mLeccpManager = null;
            }
        }
    }

    /**
     * Returns 1 for an empty path. It returns -1 when the DRM flag is off, the path is gmail or
     * email content, or the DRM check throws; otherwise it returns the DRM check's result.
     */
    public int checkDRMType(String path) {
        ELog.d("audioPath = " + path);
        if (TextUtils.isEmpty(path)) {
            ELog.w("path is empty.");
            return 1;
        }

        int drmType = -1;

        if (Drm.LGDRM && !path.startsWith("content://gmail")
                && !path.startsWith("content://com.android.email")) {
            try {
                drmType = DrmUtils.playProcess(path, mContext);
                ELog.d("drmType = " + drmType);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
        return drmType;
    }

    /**
     * Only type 0 creates decryption and consume info; the type is returned unchanged.
     */
    private int initializeDRM(String audioPath, int drmType) {
        ELog.d("drmType = " + drmType + ", audioPath = " + audioPath);
        if (drmType == 0) {
            mDrmManager.createDecryptionInfo(audioPath, mContext);
            mDrmManager.createConsumeInfo();
        }
        return drmType;
    }

    public int getErrorCount() {
        return mErrorCount;
    }

    /**
     * Runs on the fade-out worker's Looper, so the volume steps do not block the thread that asked
     * for the pause.
     */
    public class FadeOutHandler extends Handler {

        public FadeOutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case MSG_FADE_OUT:
                        // Each step lowers the volume by 0.02 and schedules the next one 7 ms
                        // later, until the volume reaches 0 or below; it is then clamped to
                        // exactly 0 and no further step is scheduled.
                        mCurrentVolume -= 0.02f;
                        if (mCurrentVolume > 0.0f) {
                            mFadeOutHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, DELAY_FOR_FADE_OUT);
                        } else {
                            mCurrentVolume = 0.0f;
                        }

                        mCurrentPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                        break;
                    case MSG_FADE_CLEAR:
                        // Restores full volume only if a fade has lowered it, and cancels any fade
                        // step still queued.
                        if (mCurrentVolume < 1.0f) {
                            mFadeOutHandler.removeMessages(MSG_FADE_OUT);
                            mCurrentVolume = 1.0f;
                            mCurrentPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Owns a minimum-priority thread running its own Looper; the constructor hands the Looper over
     * through a lock-and-wait handshake.
     */
    private class FadeOutWorker implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        FadeOutWorker(String name) {
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            synchronized (mLock) {
                // The loop re-checks mLooper after each wake-up, so a spurious or interrupted wait
                // does not return before the Looper exists.
                while (mLooper == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        ELog.e(e.toString());
                    }
                }
            }
        }

        public Looper getLooper() {
            ELog.d("mLooper = " + mLooper);
            return mLooper;
        }

        @Override
        public void run() {
            // The Looper is published and waiters are notified under the lock; Looper.loop() then
            // runs outside the lock until quit() stops it.
            synchronized (mLock) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            Looper.loop();
            ELog.i();
        }

        /**
         * Pending fade steps are dropped before the Looper quits, so no more volume changes are
         * applied.
         */
        public void quit() {
            mFadeOutHandler.removeMessages(MSG_FADE_OUT);
            if (mLooper != null) {
                mLooper.quit();
            }
        }
    }

    public void setAudioFocusState(int audioFocusState) {
        if (mPhonecertManager != null) {
            mPhonecertManager.setAudioFocusState(audioFocusState);
        }
    }

    /**
     * A nonzero mode drops any gapless next track, replaces any existing manager with a new one
     * bound to the current audio session, and starts listening right away if playback is running.
     * Mode 0 releases the manager and asks the controller to queue a next track again.
     */
    public synchronized boolean setPhonecertMode(int newMode) {
        ELog.d("operationMode = " + newMode);

        if (newMode != 0) {
            resetGapless(true);
            if (mPhonecertManager != null && mPhonecertManager.getOperationMode() != newMode) {
                ELog.d("Need to change operation mode");
            }
            if (mPhonecertManager != null) {
                mPhonecertManager.releasePhonecertManager();
                mPhonecertManager = null;
            }

            mPhonecertManager = new PhonecertManager(mContext, newMode, this, mIMediaPlaybackServiceController);

            mPhonecertManager.initPhonecertManager(getAudioSessionId());

            if (isPlaying()) {
                mPhonecertManager.startListen(getAudioSessionId());
            }

            PhonecertHelper.loadPhonecertConfiguration(mContext);
        } else {
            if (mPhonecertManager != null) {
                mPhonecertManager.releasePhonecertManager();
            }
            mPhonecertManager = null;
            mIMediaPlaybackServiceController.prepareAsyncGapless();
        }
        return true;
    }

    /**
     * Returns 0 when no manager exists; prepareAsyncGapless treats 0 as "no Phonecert mode".
     */
    public int getPhonecertMode() {
        if (mPhonecertManager == null) {
            return 0;
        }
        return mPhonecertManager.getOperationMode();
    }

    public void notifyPhonecertSettingChanged(int setting, boolean newValue) {
        if (mPhonecertManager == null) {
            ELog.e("mPhonecertManager is null.");
            return;
        }
        mPhonecertManager.notifyPhonecertSettingChanged(setting, newValue);
    }

    public void startTimeLimitter(boolean isOffToOn) {
        if (mPhonecertManager == null) {
            ELog.e("mPhonecertManager is null.");
            return;
        }
        mPhonecertManager.startTimeLimitter(isOffToOn);
    }

    public void endTimeLimitter() {
        if (mPhonecertManager == null) {
            ELog.e("mPhonecertManager is null.");
            return;
        }
        mPhonecertManager.endTimeLimitter();
    }

    /**
     * Marks a track switch during playback so that isPlaying and onPrepared keep playback going
     * across the switch.
     */
    public void setMovingTrackWhilePlay() {
        mIsMovingTrackWhilePlay = true;
    }

    public void clearMovingTrackWhilePlay() {
        mIsMovingTrackWhilePlay = false;
    }

    /**
     * Visualizer waveform, FFT and energy data from the Phonecert manager are passed straight
     * through to the controller.
     */
    @Override
    public void onReceiveWaveFrom(byte[] waveform) {
        mIMediaPlaybackServiceController.onReceiveWaveFrom(waveform);
    }

    @Override
    public void onReceiveFFT(byte[] fft) {
        mIMediaPlaybackServiceController.onReceiveFFT(fft);
    }

    @Override
    public void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) {
        mIMediaPlaybackServiceController.onReceiveEnergy(curEnergy, avgEnergy, deviation);
    }

    /**
     * Prepared events from the players go back to the controller, which later calls onPrepared or
     * onPreparedGapless here.
     */
    @Override
    public void sendOnPreparedMessage() {
        mIMediaPlaybackServiceController.sendOnPreparedMessage();
    }

    @Override
    public void sendOnPreparedGaplessMessage(MediaPlayer mp, boolean isAsync) {
        mIMediaPlaybackServiceController.sendOnPreparedGaplessMessage(mp, isAsync);
    }
}
