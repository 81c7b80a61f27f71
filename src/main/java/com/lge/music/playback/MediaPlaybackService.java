/*
 * Runs music playback as an Android service that is both started by intents and bound through
 * ServiceStub. A TrackListManager holds the queue and its current position, a MultiPlayer does the
 * decoding, and the media session, ongoing notification, widget updater and listener callbacks
 * mirror their state. Track changes pick a TrackInfo on the calling thread and then post
 * EXECUTE_PLAY_ASYNC_ID, so MultiPlayer sets the data source on the PlayerAsyncWorker thread;
 * failures there flow through handleError into repeat. Callback broadcasts run only on the main
 * thread and repost through mCallbackHandler from other threads. Queue, positions and modes
 * persist through PreferenceUtils, and loadConfiguration reopens them in onCreate.
 */
package com.lge.music.playback;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.lgcoverlib.LGCoverLib;
import com.lge.music.R;
import com.lge.music.app.akacover.MusicCoverActivity;
import com.lge.music.app.endpopup.MusicEndPopupActivity;
import com.lge.music.appshortcut.MusicShortcutManager;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.playback.player.MultiPlayer;
import com.lge.music.playback.player.PlayerAsyncWorker;
import com.lge.music.playback.receiver.ReceiverManager;
import com.lge.music.playback.track.TrackListManager;
import com.lge.music.provider.MusicDatabaseSyncJobService;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.AppVersionUtils;
import com.lge.music.util.AudioEffectUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.NetworkUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ToastUtil;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class MediaPlaybackService extends Service
        implements MusicUtils.Defs, IMediaPlaybackServiceController {

    /**
     * These are message codes for mCallbackHandler. When a send*Callback method is called off the
     * main thread, it posts one of these with its payload and returns, and the handler then calls
     * the same method again on the main thread.
     */
    private static final int ERROR_CHNAGED = 50002;
    private static final int PLAYBACK_CHNAGED = 50000;
    private static final int QUEUE_CHNAGED = 50001;
    private static final int VISUALIZER_WAVEFORM_CHANGED = 50003;
    private static final int VISUALIZER_FFT_CHANGED = 50004;
    private static final int VISUALIZER_ENERGY_CHANGED = 50005;

    /**
     * This is the delay in milliseconds that next() and prev() use before loading the new source
     * when they are not asked to load at once. A second skip inside this window replaces the
     * pending EXECUTE_PLAY_ASYNC_ID message, so fast repeated skips load only the last track
     * chosen.
     */
    public static final int DELAY_INTERVAL = 500;

    public static final String SHUFFLE_LIST_CHANGE = "com.lge.music.shufflelist_change";
    public static final String SHUFFLE_LIST_TRIGGER_NEXT_TRACK_CHANGE = "com.lge.music.shufflelist_trigger_next_track";
    public static final String NOWPLAYING_LIST_CHANGE = "com.lge.music.nowplaying_change";
    public static final String SMARTSHARE_SERVICE_DISCONNECTED = "com.lge.music.smartshare.service_disconnected";

    public static final String MUSIC_STOP_FOREGROUND = "com.lge.music.action.stopforeground";

    public static final String DATASET_CHANGED = "com.lge.music.datasetchanged";
    public static final String QUEUE_CHANGED = "com.lge.music.queuechanged";

    public static final String META_CHANGED = "com.lge.music.metachanged";
    public static final String PLAYBACK_COMPLETE = "com.lge.music.playbackcomplete";
    public static final String PLAYSTATE_CHANGED = "com.lge.music.playstatechanged";

    public static final String PLAYBACK_FAILED = "com.lge.music.playbackfailed";
    public static final String END_OF_PLAYBACK = "com.lge.music.endofplayback";
    public static final String SEEK_CHANGE = "com.lge.music.seekchanged";
    public static final String MUSIC_FONT_SCALE_CHANGED = "com.lge.music.FONT_SCALE_CHANGED";

    /**
     * handleError shows the "no file" toast for this code and the generic playback-failed toast
     * for any other positive code. NO_ERROR_MESSAGE (0) or any negative value shows no toast at
     * all.
     */
    public static final int FILE_NOT_FOUND_ERROR = 1000000;
    public static final int NO_ERROR_MESSAGE = 0;


    public static final String REFRESH_ALBUMART = "com.lge.music.refreshalbumart";
    public static final String REFRESH_DETAILS = "com.lge.music.refreshdetails";
    public static final String TOAST_ENABLE = "toast_enable";
    public static final String ASYNC_OPEN_COMPLETE = "com.lge.music.asyncopencomplete";

    public static final String LANGUAGE_CHANGED = "com.lge.music.languagechanged";
    public static final String END_POPUP_CLASS_NAME =
            "com.lge.music.ui.endpopup.MusicEndPopupActivity";

    public static final int LISTEN_MODE_ALL_SONGS = 10000;
    public static final int LISTEN_MODE_SELECTED_ONLY = 10001;

    /**
     * Add mode for addTrack()
     */
    public static final int ADD_MODE_TOP = 100;
    public static final int ADD_MODE_BOTTOM = 101;
    public static final int ADD_MODE_NEXT = 102;

    /**
     * Action to go to player Activity
     */
    public static final String GO_TO_PLAYER_ACTION = "com.android.music.musicservicecommand.go_to_player";

    /**
     * These are the values of the CMDNAME extra that onStartCommand reads. Most are matched
     * together with an *_ACTION string, so an intent can carry either a command extra or an
     * action.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";
    public static final String CMDTOGGLEPLAY = "toggleplay";

    public static final String CMDDOUBLECLICK = "doubleclick";
    public static final String CMDFASTF = "fastforward";
    public static final String CMDREWIND = "rewind";

    /**
     * generateButton puts these actions into the notification's PendingIntents as broadcasts
     * limited to this package. onStartCommand handles the same strings when they arrive as the
     * action of a start intent.
     */
    public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
    public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
    public static final String REPEAT_ACTION = "com.android.music.musicservicecommand.repeat";
    public static final String SHUFFLE_ACTION = "com.android.music.musicservicecommand.shuffle";
    public static final String TOGGLEPLAY_ACTION = "com.lge.music.musicservicecommand.toggleplay";

    /**
     * sendBroadcastRepeatModeForBT and sendBroadcastShuffleModeForBT send these values plus one.
     * For example, REPEAT_ALL (2) is broadcast as 3, and SHUFFLE_NONE (0) is broadcast as 1.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int SHUFFLE_AUTO = 2;
    public static final int PLAYBACKSERVICE_STATUS = 1;
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    static final int PLAY_BUTTON = 1;
    static final int REW_BUTTON = 0;
    static final int FF_BUTTON = 2;
    static final int STOP_BUTTON = 3;
    /**
     * The idle timeout is two minutes (60 * 2 * 1000 ms). delayedStopService(true) arms
     * mDelayedStopHandler with it. If nothing re-arms or cancels the timer first, the service
     * leaves the foreground or stops when it fires.
     */
    private final static int IDLE_DELAY = 60 * 2 * 1000;
    public static final String STATE = "state";
    public static final String STATEPUSHED = "pushed";
    public static final String STATERELEASED = "released";
    public static final String IS_END_KEY = "com.lge.intent.extra.isEndKey";

    public static final String EXTRA_SONGID = "com.lge.music.extra.songid";
    public static final String ASYNC_OPEN_SONGID = "com.lge.music.asyncopensongid";

    public static final String PUSH_STATUS_CHANGED = "com.lge.music.PUSH_STATUS_CHANGED";
    public static final int PUSH_NEEDTOSET_STATUS = 0;
    public static final int PUSH_READYTOSHARE_STATUS = 1;
    public static final int PUSH_SHARING_STATUS = 2;
    public static final String PLAYSTATUS_REQUEST = "com.android.music.playstatusrequest";
    public static final String PLAYSTATUS_RESPONSE = "com.android.music.playstatusresponse";
    public static final String CREATE_DRM_POPUP_FOR_VDF = "com.lge.music.drm.vdf.createpopup";

    // Broadcast
    public static final String BEFORE_KILL_APP_BY_FWK = "com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK";
    public static final String LGHOME_POPUP_INTENT = "com.lge.android.intent.action.STOP_MUSIC";
    public static final String CLOSE_MUSIC_LOCKSCREEN = "com.lge.music.intent.action.CLOSE_MUSIC_LOCKSCREEN";
    public static final String TOP_PACKAGE = "com.lge.intent.extra.topPkgName";

    public static final int RESULT_OK = -1;
    public static final String MUISC_PACKAGE_NAME = "com.lge.music";
    public static final String MUISC_PACKAGE_NAME2 = "com.lge.drm";
    public static final String ACTION_HDMI_PLUG = "android.intent.action.HDMI_PLUGGED";
    public static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String USER_CHANGE_BACKGROUND = "android.intent.action.USER_BACKGROUND";
    public static final String USER_CHANGE_FOREGROUND = "android.intent.action.USER_FOREGROUND";
    public static final String FILE_STATUS_CHNAGE_IN_CLOUD = "com.lge.music.action.DELETE_FILE_ID";
    public static final String SMARTSHARE_STOP_RENDERER = "com.lge.smartshare.intent.action.stop_renderer";
    public static final String LECCP_STOP_RENDERER = "com.lge.leccp.intent.action.ACTION_STOP_PLAY";
    public static final String SMARTSHARE_CLIENT_MUTE_ON = "com.lge.music.SMARTSHARE_CLIENT_MUTE_ON";
    public static final String SMARTSHARE_CLIENT_MUTE_OFF = "com.lge.music.SMARTSHARE_CLIENT_MUTE_OFF";

    public static final String MASTER_CLEAR = "android.intent.action.MASTER_CLEAR";
    public static final String SHUT_DOWN = "android.intent.action.ACTION_SHUTDOWN";
    public static final String REBOOT_ACTION = "android.intent.action.REBOOT";

    /**
     * These reason codes go to IMediaPlaybackServiceCallback.onPlaybackChanged and tell listeners
     * which path changed the playback state.
     */
    public static final int CHANGED_FROM_PLAY = 0;
    public static final int CHANGED_FROM_PREPARED = 1;
    public static final int CHANGED_FROM_PAUSE = 2;
    public static final int CHANGED_FROM_STOP = 3;
    public static final int CHANGED_FROM_MOVE = 4;
    public static final int CHANGED_FROM_REPEAT = 5;
    public static final int CHANGED_FROM_SHUFFLE = 6;
    public static final int CHANGED_FROM_GAPLESS = 7;
    public static final int CHANGED_FROM_PHONECERT = 8;
    public static final int CHANGED_FROM_AVRCP = 9;
    public static final int CHANGED_FROM_FAVORITE = 10;
    public static final int CHANGED_FROM_TAG_EDIT = 11;

    /**
     * These are Message.what codes for mPlayerAsyncHandler, handled on the worker thread. Senders
     * remove pending EXECUTE_PLAY, SAVE_*_POSITION and SET_PLAYBACK_PARAM messages before posting,
     * so only the newest one of each kind runs. UPDATE_MEDIA_DB and PREPARED messages are never
     * collapsed.
     */
    public static final int EXECUTE_PLAY_ASYNC_ID = 10101111;
    public static final int PREPARED_ASYNC_ID = 10101112;
    public static final int SAVE_TRACK_POSITION_ASYNC_ID = 10101113;
    public static final int SAVE_PLAYBACK_POSITION_ASYNC_ID = 10101114;
    public static final int UPDATE_MEDIA_DB_ASYNC_ID = 10101115;
    public static final int SET_PLAYBACK_PARAM_ASYNC_ID = 10101116;

    /**
     * These values go in arg1 of a PREPARED_ASYNC_ID message. PlayerAsyncHandler calls
     * MultiPlayer.onPrepared for PLAYER_ON_PREPARED and onPreparedGapless for any other value.
     */
    public static final int PLAYER_ON_PREPARED = 1;
    public static final int PLAYER_ON_PREPARED_GAPLESS = 2;

    /**
     * Tpye of playback failed error.
     */
    public static final int PLAYBACK_FAILED_ERROR = 10110111;

    /**
     * BAND_NUM is the number of custom equalizer bands. It bounds the loops over mCustomEQValue in
     * onCreate and setAudioEffect.
     */
    private static final int BAND_NUM = 5;

    public static final String FAVORITE_CONTENT_URI = "content://media/external/audio/media/is_favorite/";
    public static final String ACTION_RECEIVE_BT_REPEAT_CHANGED = "com.lge.bluetooth.action.REPEAT_VALUE_CHANGED";
    public static final String ACTION_SEND_REPEAT_VALUE_CHANGED = "com.lge.music.action.REPEAT_VALUE_CHANGED";
    public static final String ACTION_RECEIVE_BT_SHUFFLE_CHANGED = "com.lge.bluetooth.action.SHUFFLE_VALUE_CHANGED";
    public static final String ACTION_SEND_SHUFFLE_VALUE_CHANGED = "com.lge.music.action.SHUFFLE_VALUE_CHANGED";
    public static final String ACTION_PROGRESS_SHOW = "com.lge.music.action.progress.show";
    public static final String ACTION_PROGRESS_HIDE_CANCEL = "com.lge.music.action.progress.hide.cancel";
    public static final String ACTION_PROGRESS_HIDE_OPEN = "com.lge.music.action.progress.hide.open";
    public static final String ACTION_TOAST = "com.lge.music.toast";

    public static class AudioEffectOutpath {
        public static final int NO_DEVICE = 0;
        public static final int SPEAKER = 1;
        public static final int HEADSET = 2;
        public static final int BLUETOOTH = 3;
    }

    private final static int REFRESH_NOTI = 1;
    /**
     * repeat and handleError call reset() instead of moving to another track once MultiPlayer's
     * error count reaches this limit. This ends a run of unplayable files after ten failures.
     */
    private final static int MAX_ERROR_COUNT = 10;
    private final int PLAYLIST_UPDATE = 0;
    /**
     * The media session wrapper is created and registered in onCreate. updateMediaSessionState
     * recreates it if it is ever null.
     */
    private MediaSessionManager mMediaSessionManager;
    /**
     * This handler is bound to mPlayerAsyncWorker's looper, so every message it receives is
     * handled on that worker thread and not on the main thread.
     */
    private PlayerAsyncHandler mPlayerAsyncHandler;
    private PlayerAsyncWorker mPlayerAsyncWorker;
    private PlaybackParams mPlaybackParams;
    private AudioManager mAudioManager;
    private OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private NotificationManager mNotificationManager;
    private MultiPlayer mMultiPlayer;
    private TrackInfo mTrackInfo;
    private TrackInfo mNextTrackInfo;
    private TrackListManager mTrackListManager;
    private ReceiverManager mReceiverManager;
    /**
     * These lists start as null and are created by the first register call. Until then, each
     * send*Callback method returns early; sendPlaybackChangedCallback still refreshes the widget.
     */
    private RemoteCallbackList<IMediaPlaybackServiceCallback> mServiceCallbackList;
    private RemoteCallbackList<IMediaVisualizerCallback> mVisualizerCallbackList;
    /**
     * mIsForegroundUser is false while another user is in front. In that state onStartCommand and
     * both content observers ignore input, and stop()/stopAndClear() call stopSelf right away
     * instead of arming the idle timer.
     */
    public boolean mIsForegroundUser = true;
    /**
     * This stays -1 until onCreate copies the current user id into it.
     */
    public int mUserId = -1;
    /**
     * This is the latest startId from onStartCommand. It is passed to stopSelf(int), which has no
     * effect if a newer start has arrived since then.
     */
    private int mServiceStartId = -1;
    private MusicWidgetUpdater mMusicWidgetUpdater;
    /**
     * This is true from setStartForeground until setStopForeground. onConfigurationChanged and
     * onPushControlStateChanged rebuild the notification only while it is set.
     */
    private boolean mIsForeground;
    /**
     * repeat() sets this when REPEAT_NONE playback passes the last track. While it is set,
     * position() and duration() report the finished track's stored duration, play() moves on with
     * next(true, true), and seek() reloads the source. Skips, moves, gapless advance and mode
     * changes clear it.
     */
    private boolean mIsEndOfTrackList;
    /**
     * This flag is set through setNeedToPlayWhenAudioFocusGain and cleared by play(). While it is
     * true, the idle timer does not stop the service.
     */
    private boolean mIsNeedToPlayWhenAudioFocusGain;
    /**
     * saveConfiguration does nothing until loadConfiguration has set this flag. Queue edits made
     * earlier therefore cannot overwrite the stored queue before it has been read.
     */
    private boolean mIsLoadConfiguration;
    /**
     * loadConfiguration sets this flag. The next onAsyncPrepared consumes it once and seeks to the
     * saved playback position. loadConfiguration clears it again when no saved queue exists.
     */
    private boolean mIsLoadPlaybackInfo;
    /**
     * restoreTrack sets this flag. The next onAsyncPrepared consumes it and seeks to
     * mPlaybackPositionForRestore, but only if the restored queue's text differs from the stored
     * text queue.
     */
    private boolean mIsRestorePlaybackInfo;
    private boolean mIsShowAlbumArtOnLockScreen;
    /**
     * This is the current audio effect mode, reapplied by play(). Mode 7 means the user equalizer,
     * whose bands come from mCustomEQValue.
     */
    private int mAudioEffectMode = 0;
    /**
     * Band gains are stored with an offset of +10. setCustomEQ stores gain + 10, and
     * setAudioEffect sends value - 10, so the default 10 means gain 0. For example, setCustomEQ(2,
     * -3) stores 7, which is replayed later as -3.
     */
    private int[] mCustomEQValue = {
            10, 10, 10, 10, 10
    };
    /**
     * These three fields are a restore snapshot (text queue, original-list index and playback
     * position) loaded by loadConfiguration. restoreTrack reopens it, saveConfiguration(true)
     * writes it back, and clearRestoreQueue drops it once playback or navigation starts.
     */
    private String mQueueForRestore;
    private int mTrackPositionForRestore;
    private long mPlaybackPositionForRestore;

    // For AVRCP
    private ArrayList<TrackInfo> mTempTrackListForAVRCP;
    /**
     * When this is true, play() skips its audio focus request. play() resets it to false after
     * that check, and clearReceiver also resets it.
     */
    private boolean isAudioFocusGain = false;
    private boolean mIsBinding;
    private SmartCoverManager mSmartCoverManager;

    /**
     * playAll sets this while the player is still preparing. onAsyncPrepared then calls play()
     * instead of only reporting CHANGED_FROM_PREPARED, and clears the flag.
     */
    private boolean mIsShouldBePlay; // for safety case

    // Pause receiver
    private int mTogglePlayReceiveCount = -1;

    /**
     * clearReceiver sets this at teardown. After that, onStartCommand returns START_NOT_STICKY
     * without acting, and getAudioSessionId returns 0.
     */
    private boolean isFinishing = false;
    /**
     * This is the play type of the current queue, set by openTrack and reset to 900 by
     * stopAndClear. addAndPlayTrack(s) with a different type replace the queue instead of
     * appending, and several paths act only for type 900.
     */
    private int mPlayType = 900;

    /**
     * This handler starts MusicEndPopupActivity in a new, cleared task. delayedEndActivityStart
     * posts to it after 100 ms and drops any pending post first, so bursts of requests start it
     * only once.
     */
    private Handler mMusicEndActivityStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent newInt = new Intent();
            newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            newInt.addCategory(Intent.CATEGORY_LAUNCHER);
            newInt.setClass(MediaPlaybackService.this, MusicEndPopupActivity.class);
            startActivity(newInt);
        }
    };

    /**
     * This handler starts MusicCoverActivity with CLEAR_TOP, so an existing instance is reused
     * instead of being stacked. The cover callback and delayedCoverUpdate post to it.
     */
    private Handler mCoverActivityStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent newIntent = new Intent();
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.setClass(MediaPlaybackService.this, MusicCoverActivity.class);
            startActivity(newIntent);
        }
    };

    /**
     * play() registers this callback once, when the cover is supported. On state type 1 it drops
     * any pending start and posts one new start of the cover activity.
     */
    private SmartCoverManager.CoverCallback mSmartCoverCallback = new SmartCoverManager.CoverCallback() {
        public void onStateChanged(int stateType) throws RemoteException {
            if (stateType == 1) {
                mCoverActivityStartHandler.removeMessages(0);
                mCoverActivityStartHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * This is the idle timer's target. It does nothing while playing or while waiting to resume on
     * focus gain. When bound, it only leaves the foreground and removes the notification, because
     * a bound service keeps running until unbound. When unbound, it stops the service with the
     * last start id.
     */
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isPlaying = isPlaying();
            ELog.d("isPlaying = " + isPlaying);
            ELog.d("mIsBinding = " + mIsBinding);
            if (isPlaying) {
                ELog.d("MediaPlayer is playing.");
                return;
            }
            if (isNeedToPlayWhenAudioFocusGain()) {
                ELog.d("mIsNeedToPlayWhenAudioFocusGain is true.");
                return;
            }
            if (mIsBinding) {
                ELog.d("mIsBinding is true.");
                setStopForeground(true);
            } else {
                stopSelf(mServiceStartId);
            }
        }
    };

    /**
     * This observer is registered on the local media table by registerContentObserver. It ignores
     * changes during a media scan or when the play type is not 900. If the current track's audio
     * id no longer exists, it clears the whole queue and shows a toast. With no current track it
     * only calls stop().
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (!mIsForegroundUser) {
                ELog.w("mIsForegroundUser is false.");
                return;
            }
            ELog.d("uri = " + uri);
            boolean isMediaScannerScanning =
                    MusicUtils.isMediaScannerScanning(getApplicationContext());
            ELog.d("isMediaScannerScanning = " + isMediaScannerScanning);
            if (isMediaScannerScanning) {
                return;
            }

            boolean isPrevPlaying = isPlaying();
            ELog.d("isPrevPlaying = " + isPrevPlaying);

            TrackInfo prevTrackInfo = current();
            if (prevTrackInfo == null) {
                ELog.w("prevTrackInfo is null.");
                stop();
                return;
            }

            long prevAudioId = prevTrackInfo.getAudioId();
            int playType = getPlayType();
            ELog.d("playType = " + playType);
            if (playType != 900) {
                return;
            }

            boolean isExist = CursorUtils.isExist(getApplicationContext(), playType, prevAudioId);
            ELog.d("isExist = " + isExist);

            if (isExist) {
                return;
            }

            stopAndClear();
            MusicUtils.showToast(getApplicationContext(),
                    getString(R.string.cannot_play_this_file));
        }
    };

    /**
     * This observer is registered on the SmartShare media table including its descendant URIs.
     * Unlike mContentObserver, it checks any play type and does not wait for the scanner. If no
     * current track is set, it first tries the manager's current entry and clears everything if
     * that is also missing.
     */
    ContentObserver mSmartSharePullObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (!mIsForegroundUser) {
                ELog.d("mIsForegroundUser is false.");
                return;
            }
            // mTrackInfo is recovered from the manager before current() is read, because current()
            // only returns this field.
            if (mTrackInfo == null) {
                mTrackInfo = mTrackListManager.getTrackInfo();
                if (mTrackInfo == null) {
                    ELog.w("mTrackInfo is null.");
                    stopAndClear();
                    return;
                }
            }
            TrackInfo prevTrackInfo = current();
            if (prevTrackInfo == null) {
                ELog.w("prevTrackInfo is null.");
                stop();
                return;
            }

            long prevAudioId = prevTrackInfo.getAudioId();
            int playType = getPlayType();
            boolean isExist = CursorUtils.isExist(getApplicationContext(), playType, prevAudioId);
            ELog.d("isExist = " + isExist);

            if (isExist) {
                return;
            }

            stopAndClear();
            MusicUtils.showToast(getApplicationContext(),
                    getString(R.string.cannot_play_this_file));
        }
    };

    /**
     * The service is built on the main thread, so this handler's handleMessage runs there. It
     * replays the broadcasts that send*Callback methods posted from other threads. The energy
     * values arrive already narrowed to int in arg1 and arg2.
     */
    private Handler mCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final int what = msg.what;
            ELog.d("what = " + what);

            switch (what) {
                case PLAYBACK_CHNAGED:
                    int reason = (Integer) msg.obj;
                    sendPlaybackChangedCallback(reason);
                    break;

                case QUEUE_CHNAGED:
                    sendQueueChangedCallback();
                    break;

                case ERROR_CHNAGED:
                    int error = (Integer) msg.obj;
                    sendErrorCallback(error);
                    break;

                case VISUALIZER_WAVEFORM_CHANGED:
                    byte[] waveform = (byte[]) msg.obj;
                    sendWaveFormCallback(waveform);
                    break;

                case VISUALIZER_FFT_CHANGED:
                    byte[] fft = (byte[]) msg.obj;
                    sendFFTCallback(fft);
                    break;

                case VISUALIZER_ENERGY_CHANGED:
                    int curEnergy = msg.arg1;
                    int avgEnergy = msg.arg2;
                    float deviation = (float) msg.obj;
                    sendEnergyCallback(curEnergy, avgEnergy, deviation);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * This logs the package's version name and code. Any failure, such as a missing package, is
     * logged and ignored.
     */
    private void printAppVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo("com.lge.music", 0);
            ELog.i("version name = " + pi.versionName + ", version code = " + pi.getLongVersionCode());
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    public MediaPlaybackService() {
    }

    /**
     * onCreate builds its collaborators in order. Managers, receivers and the worker thread come
     * first, then the player. If a forced app update is required, the service stops before any
     * configuration is loaded. Otherwise playback params and the notification channel are set up
     * before loadConfiguration, because that call may reopen the saved queue and post play work.
     * The idle timer is armed last.
     */
    @Override
    public void onCreate() {
        ELog.d();
        isFinishing = false;
        super.onCreate();
        // The service starts out of the foreground with no notification. setStopForeground also
        // turns phonecert mode off if it was on.
        setStopForeground(true);

        printAppVersion();

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mOnAudioFocusChangeListener = new OnAudioFocusChangeListener(getApplicationContext(), this);
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mTrackListManager = new TrackListManager();
        mMediaSessionManager = new MediaSessionManager(getApplicationContext(), this);
        mMediaSessionManager.register();
        mReceiverManager = new ReceiverManager(getApplicationContext(), this);
        mReceiverManager.registerAll();
        mPlayerAsyncWorker = new PlayerAsyncWorker("PlayerAsyncWorker");
        mPlayerAsyncHandler = new PlayerAsyncHandler(mPlayerAsyncWorker.getLooper());

        // This step is skipped when the effect type is -1. Otherwise it restores the saved effect
        // mode and, for mode 7, reads each of the BAND_NUM saved gains into mCustomEQValue.
        if (MusicConfig.getAudioEffectType() != -1) {
            mAudioEffectMode = PreferenceUtils.loadAudioEffect(getApplicationContext());
            // 7 is the user defined equalizer mode.
            if (mAudioEffectMode == 7) {
                for (int index = 0; index < BAND_NUM; index++) {
                    mCustomEQValue[index] = PreferenceUtils.loadEqualizer(getApplicationContext(), index);
                }
            }
        }

        try {
            int currentUserId = MusicUtils.getCurrentUserId();

            // mUserId is -1 on a fresh instance, so the current user id is recorded. The other
            // branch treats the service as serving the foreground user if the ids match, the
            // caller is the current user, or the owner is running with stored id 0.
            if (mUserId == -1) {
                ELog.i("Service is started at first");
                mUserId = currentUserId;
            } else {
                ELog.i("Service is restarted...");

                boolean isCurrentUser = MusicUtils.isCurrentUser();
                boolean isOwner = MusicUtils.isOwner();

                ELog.d("isCurrentUser = " + isCurrentUser);
                ELog.d("isOwner = " + isOwner);

                if (mUserId == currentUserId || isCurrentUser || (isOwner && mUserId == 0)) {
                    mIsForegroundUser = true;
                } else {
                    mIsForegroundUser = false;
                }

                ELog.d("mIsForegroundUser = " + mIsForegroundUser);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        ELog.i("mUserId = " + mUserId + " / mIsForegroundUser = " + mIsForegroundUser);

        mMultiPlayer = new MultiPlayer(getApplicationContext(), this);

        // When an update is forced, the update check is started and the service stops itself. The
        // return skips the rest of onCreate, so no queue or channel is set up.
        if (AppVersionUtils.shouldBeForcedAppUpdate(this)) {
            AppVersionUtils.checkAppboxUpdate(this);
            stopSelf();
            return;
        }

        initPlaybackParams();
        registerNotificationChannel();
        registerContentObserver();
        loadConfiguration();
        // The timer is armed so that a service started without any play command stops after
        // IDLE_DELAY.
        delayedStopService(true);

        NetworkUtils.updateWifiDirectConnectionState(this);

        // The CloudHub scheduler is created only when its framework is present. onDestroy makes
        // the same check before destroying it.
        if (CloudHubManager.checkCloudHubFramework(this) == true) {
            CloudHubClientFactory.createScheduler();
        }

        // Send broadcast to BT for shuffle and repeat at starting music
        sendBroadcastRepeatModeForBT();
        sendBroadcastShuffleModeForBT();

        mMusicWidgetUpdater = new MusicWidgetUpdater(this, this);
    }

    /**
     * This broadcasts the shuffle mode plus one in the "shuffle" extra. SHUFFLE_NORMAL (1) is sent
     * as 2 and SHUFFLE_AUTO (2) as 3. It is called at creation and on every shuffle change.
     */
    private void sendBroadcastShuffleModeForBT() {
        int shuffleMode = mTrackListManager.getShuffleMode();
        int shuffleModeForBT = 0;
        shuffleModeForBT = shuffleMode + 1;

        Intent intent = new Intent(ACTION_SEND_SHUFFLE_VALUE_CHANGED);
        intent.putExtra("shuffle", shuffleModeForBT);

        sendBroadcast(intent);

        ELog.d("shuffleMode : " + shuffleMode + " / shuffleModeForBT = " + shuffleModeForBT);
    }

    /**
     * This broadcasts the repeat mode plus one in the "repeat" extra. REPEAT_CURRENT (1) is sent
     * as 2. It is called at creation and on every repeat change.
     */
    private void sendBroadcastRepeatModeForBT() {
        int repeatMode = mTrackListManager.getRepeatMode();
        int repeatModeForBT = 0;
        repeatModeForBT = repeatMode + 1;

        Intent intent = new Intent(ACTION_SEND_REPEAT_VALUE_CHANGED);
        intent.putExtra("repeat", repeatModeForBT);

        sendBroadcast(intent);

        ELog.d("repeatMode : " + repeatMode + " / repeatModeForBT = " + repeatModeForBT);
    }

    /**
     * Binding cancels the idle timer, so a bound client keeps the service alive. The same
     * ServiceStub instance is returned to every client.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        ELog.d();
        mIsBinding = true;
        delayedStopService(false);
        return mBinder;
    }

    /**
     * onRebind runs because onUnbind returns true. It restores the binding flag and cancels the
     * idle timer, like onBind.
     */
    @Override
    public void onRebind(Intent intent) {
        ELog.i();
        mIsBinding = true;
        delayedStopService(false);
    }

    /**
     * onStartCommand dispatches on the CMDNAME extra or the action, and the first matching branch
     * wins. It returns START_NOT_STICKY while another user is in front or during teardown, so the
     * system does not restart the service for those intents. A null intent, which is what the
     * system delivers when it restarts a sticky service, does nothing but keeps START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.d("intent : " + intent);
        if (!mIsForegroundUser) {
            ELog.d("mIsForegroundUser is false.");
            return START_NOT_STICKY;
        }

        if (isFinishing) {
            ELog.e();
            return START_NOT_STICKY;
        }

        // The start id is stored before the null-intent check, so later stopSelf calls use the
        // newest id even when the system restarted the service.
        mServiceStartId = startId;

        if (intent == null) {
            ELog.w("intent is null.");
            return START_STICKY;
        }

        String action = intent.getAction();
        ELog.d("action : " + action);
        String command = intent.hasExtra(CMDNAME) ? intent.getStringExtra(CMDNAME) : null;
        ELog.d("command : " + command);
        String state = intent.hasExtra(STATE) ? intent.getStringExtra(STATE) : null;
        ELog.d("state : " + state);

        // Widget commands all share this action prefix. Their extra comes from "talkback" or,
        // failing that, "provider", which also carries the widget ids; the updater then acts on
        // them.
        if (action != null && action.startsWith("com.lge.music.appwidget.musicservicecommand")) {
            int[] appWidgetIds = null;
            String extra = null;

            if (intent.hasExtra("talkback")) {
                extra = intent.getStringExtra("talkback");
            } else if (intent.hasExtra("provider")) {
                extra = intent.getStringExtra("provider");
                appWidgetIds =
                        intent.getIntArrayExtra("appWidgetIds");
            }

            ELog.d("extra : " + extra);
            if (mMusicWidgetUpdater != null) {
                mMusicWidgetUpdater.performCommand(action, extra, appWidgetIds);
            }
        } else if (CMDNEXT.equals(command) || NEXT_ACTION.equals(action)) {
            next(false, false);
        } else if (CMDPREVIOUS.equals(command) || PREVIOUS_ACTION.equals(action)) {
            // A "previous" press within the first 3000 ms of a track goes to the prior track;
            // later presses restart the current one. Example: at 5200 ms it calls seek(0), which
            // seek raises to 1 ms, and then play().
            if (position() < 3000) {
                prev(false);
            } else {
                seek(0);
                play();
            }
        } else if (CMDTOGGLEPAUSE.equals(command)
                || TOGGLEPAUSE_ACTION.equals(action)) {
            if (isPlaying()) {
                pause(true);
            } else {
                // playAll is used here instead of play(), so an empty or unloaded queue is rebuilt
                // and loaded first.
                playAll();
            }
        } else if (CMDPAUSE.equals(command) || PAUSE_ACTION.equals(action)) {
            // The optional toast text is shown only if something was actually playing, and
            // pause(true) runs either way.
            final String CMDPAUSETOAST = intent.getStringExtra(TOAST_ENABLE);
            if (CMDPAUSETOAST != null && isPlaying() == true) {
                MusicUtils.showToast(this, CMDPAUSETOAST);
            }

            pause(true);
        } else if (CMDPLAY.equals(command)) {
            playAll();
        } else if (CMDSTOP.equals(command)) {
            stop();
        } else if (PLAYSTATUS_REQUEST.equals(action)) {
            // Status requests are ignored.
        }
        else if (CMDTOGGLEPLAY.equals(command)
                || TOGGLEPLAY_ACTION.equals(action)) {
            boolean isPlaying = isPlaying();
            ELog.d("isPlaying = " + isPlaying);
            if (isPlaying) {
                pause(true);
            } else {
                playAll();
            }
        } else if (CMDDOUBLECLICK.equals(command)) {
            // A double click skips forward exactly like the "next" command.
            next(false, false);
        } else if (CMDFASTF.equals(command) && STATEPUSHED.equals(state)) {
            // Only the pushed state seeks, and released events are ignored. The target is computed
            // from the current position by MediaSessionManager.
            seek(MediaSessionManager.fastForward(true, 0, position()));
        } else if (CMDREWIND.equals(command) && STATEPUSHED.equals(state)) {
            seek(MediaSessionManager.rewind(true, 0, position()));
        }


        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ELog.d();
        if (mMusicWidgetUpdater != null) {
            mMusicWidgetUpdater.onConfigurationChanged(configuration);
        }

        // The notification is rebuilt only while the service is in the foreground, so that it
        // picks up the layout for the new rotation.
        if (mIsForeground) {
            updateNotificationInfo(null);
        }
    }

    /**
     * Returning true makes the system call onRebind on the next bind. While playing, nothing
     * changes. With a non-empty queue the idle timer is armed. With an empty queue the service
     * stops at once.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        ELog.d();
        mIsBinding = false;

        if (isPlaying()) {
            // Something is currently playing, don't stop anything, just return
            return true;
        }

        int trackListSize = mTrackListManager.size();
        ELog.d("trackListSize = " + trackListSize);
        if (trackListSize > 0) {
            delayedStopService(true);
        } else {
            stopSelf(mServiceStartId);
        }

        return true;
    }

    /**
     * Adds the tracks to the play list and starts playing the one at the given position.
     */
    public void addAndPlayTracks(List<TrackInfo> trackList, int position, int playtype) {
        ELog.i("position = " + position + ", playType = " + playtype);
        if (trackList == null) {
            ELog.d("trackInfo is null.");
            return;
        }

        mIsEndOfTrackList = false;

        if (mPlayType != playtype) {
            ELog.d("playType is not same.");
            openTrack(trackList, position, playtype, true, PLAYBACK_FAILED_ERROR);
            return;
        }

        boolean iaAdded = addTracks(trackList);
        if (!iaAdded) {
            ELog.w("iaAdded is false.");
            return;
        }

        TrackInfo trackInfo = trackList.get(position);
        if (trackInfo != null) {
            ELog.d("audioId = " + trackInfo.getAudioId());
            ELog.d("trackInfo.getTitle() = " + trackInfo.getTitle());
        }
        int trackPosition = getTrackList().indexOf(trackInfo);
        ELog.d("trackPosition = " + trackPosition);

        // moveTrack receives the shuffle flag so that trackPosition is read against the same list
        // indexOf searched, either shuffled or original.
        boolean isShuffle = getShuffleMode() != SHUFFLE_NONE;
        mTrackInfo = mTrackListManager.moveTrack(trackPosition, isShuffle);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return;
        }
        // executePlay posts the load, and the callback tells listeners at once that the track
        // moved, before the player has prepared.
        executePlay(true);
        sendPlaybackChangedCallback(CHANGED_FROM_MOVE);
    }

    /**
     * This is the single-track form of addAndPlayTracks. A different play type opens a one-track
     * queue. Otherwise the track is added by the saved add mode and its returned position is used
     * directly as an original-list index.
     */
    public void addAndPlayTrack(TrackInfo trackInfo, int playtype) {
        ELog.i("playType = " + playtype);
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            return;
        }

        mIsEndOfTrackList = false;

        if (mPlayType != playtype) {
            ELog.d("playType is not same.");
            List<TrackInfo> trackList = new ArrayList<>();
            trackList.add(trackInfo);
            openTrack(trackList, 0, playtype, true, PLAYBACK_FAILED_ERROR);
            return;
        }

        int trackPosition = addTrack(trackInfo);
        mTrackInfo = mTrackListManager.moveTrack(trackPosition, false);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return;
        }
        executePlay(true);
        sendPlaybackChangedCallback(CHANGED_FROM_MOVE);
    }

    /**
     * Open an audio and start playing it.
     */
    public void playTrack(List<TrackInfo> playList, int trackPosition, int playtype) {
        if (playList == null) {
            ELog.d("trackList is null.");
            return;
        }

        // playTrack always asks for playback and uses PLAYBACK_FAILED_ERROR, so a load failure
        // shows the failure toast.
        openTrack(playList, trackPosition, playtype, true, PLAYBACK_FAILED_ERROR);
    }

    /**
     * Open an audio and start playing it.
     */
    private void openTrack(List<TrackInfo> trackList, int trackPosition, int playtype,
                          boolean isShouldBePlay, int errorMessage) {
        ELog.d("isShouldBePlay = " + isShouldBePlay);
        if (trackList == null) {
            ELog.d("trackList is null.");
            return;
        }

        // Save bookmark
        if (mTrackInfo != null && mTrackInfo.isPodcast()) {
            long bookmark = mMultiPlayer.position();
            CursorUtils.saveBookmark(getApplicationContext(), mTrackInfo, bookmark);
        }

        final long trackListSize = trackList.size();
        ELog.d("trackListSize : " + trackListSize);
        ELog.d("trackPosition : " + trackPosition);
        ELog.d("playType : " + playtype);

        mPlayType = playtype;
        mIsEndOfTrackList = false;

        // create() may drop duplicate songs when that preference is on. It returns trackPosition
        // translated into the rebuilt list, and that translated index is the one prepared and
        // saved.
        final boolean removeDuplicatedSongs =
                PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(getApplicationContext());
        int originalTrackPosition =
                mTrackListManager.create(trackList, removeDuplicatedSongs, trackPosition);

        mTrackInfo = mTrackListManager.prepare(originalTrackPosition);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return;
        }

        String title = mTrackInfo.getTitle();
        ELog.d("title = " + title);

        mNextTrackInfo = mTrackListManager.getNextTrackInfo();

        List<TrackInfo> trackListToMediaSession = mTrackListManager.getOriginalTrackList();
        if (!(trackListToMediaSession == null) && !trackListToMediaSession.isEmpty()) {
            mMediaSessionManager.setQueue(trackListToMediaSession);
        }

        updateAlbumArt(false);

        // Play type 901 asks for a screennail of the current audio id and registers the LECCP
        // manager. Every other type unregisters it, so switching types leaves only one
        // registration.
        if (mPlayType == 901) {
            long audioId = mTrackInfo.getAudioId();
            SmartShareUtils.requestActionScreennail(getApplicationContext(), audioId);
            mMultiPlayer.registerLeccpManager();
        } else {
            mMultiPlayer.unregisterLeccpManager();
        }

        executePlay(isShouldBePlay, 0, errorMessage);
        ELog.d("trackListSize = " + trackListSize);
        // Only type 900 queues are saved for restart; any other type clears the stored queue. The
        // position saved is the translated originalTrackPosition.
        if (playtype == 900) {
            PreferenceUtils.saveTrackPosition(getApplicationContext(), originalTrackPosition);
            PreferenceUtils.saveQueue(getApplicationContext(), trackList);
        } else {
            PreferenceUtils.clearQueue(getApplicationContext());
        }

        sendQueueChangedCallback();
    }

    /**
     * restoreTrack rebuilds the queue from the restore snapshot without starting playback, and
     * error 0 means no toast. It sets mIsRestorePlaybackInfo so onAsyncPrepared seeks to the saved
     * position. It does nothing when there is no snapshot text.
     */
    @Override
    public void restoreTrack() {
        boolean isEmpty = TextUtils.isEmpty(mQueueForRestore);
        ELog.i("isEmpty = " + isEmpty);
        if (isEmpty) {
            return;
        }

        mIsRestorePlaybackInfo = true;
        mIsEndOfTrackList = false;

        List<TrackInfo> trackList =
                PreferenceUtils.getQueueForRestore(getApplicationContext(), mQueueForRestore);
        final boolean removeDuplicatedSongs = PreferenceUtils
                .loadIsRemovingDuplicatedSongsEnabled(getApplicationContext());
        // The restore index is replaced by the one translated through duplicate removal, so later
        // saves of the snapshot keep pointing at the same track.
        mTrackPositionForRestore = mTrackListManager.create(trackList, removeDuplicatedSongs,
                mTrackPositionForRestore);

        mTrackInfo = mTrackListManager.prepare(mTrackPositionForRestore);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return;
        }

        long audioId = mTrackInfo.getAudioId();
        String title = mTrackInfo.getTitle();
        ELog.d("audioId = " + audioId + ", title = " + title);

        mNextTrackInfo = mTrackListManager.getNextTrackInfo();

        updateAlbumArt(false);
        executePlay(false, 0, 0);

        queueChanged();
    }

    /**
     * This returns true only when a restore snapshot exists and its text differs from the text
     * queue currently stored. An equal text means the stored queue already matches, so nothing
     * needs restoring.
     */
    @Override
    public boolean isNeedToRestoreQueue() {
        ELog.i();
        if (TextUtils.isEmpty(mQueueForRestore)) {
            ELog.d("mQueueForRestore is empty.");
            return false;
        }
        String realTextQueue = PreferenceUtils.loadTextQueue(getApplicationContext());
        boolean isEqual = mQueueForRestore.equals(realTextQueue);
        return isEqual ? false : true;
    }

    /**
     * clearRestoreQueue drops the snapshot. After it, saveConfiguration(true) writes the live
     * queue instead, and isNeedToRestoreQueue returns false.
     */
    public void clearRestoreQueue() {
        ELog.i();
        mQueueForRestore = null;
        mTrackPositionForRestore = 0;
        mPlaybackPositionForRestore = 0L;
    }

    @Override
    public int getTrackPositionAt(long audioId) {
        return mTrackListManager.getPositionAt(audioId);
    }

    @Override
    public int getPlayType() {
        return mPlayType;
    }

    /**
     * Reordering can change which track follows the current one, so the gapless player is
     * re-prepared with the new next track before the queue is saved and announced.
     */
    public void moveTrack(int from, int to) {
        ELog.i("from = " + from + ", to = " + to);
        mTrackListManager.move(from, to);

        TrackInfo nextTrackInfo = mTrackListManager.getNextTrackInfo();
        mMultiPlayer.prepareAsyncGapless(nextTrackInfo);

        saveConfiguration(false);
        queueChanged();
    }

    /**
     * Get the list of files currently in the playlist.
     */
    public List<TrackInfo> getTrackList() {
        if (mTrackListManager.getShuffleMode() == SHUFFLE_NONE) {
            return mTrackListManager.getOriginalTrackList();
        } else {
            return mTrackListManager.getShuffleTrackList();
        }
    }

    /**
     * Get the list of files in original queue.
     */
    public List<TrackInfo> getOriginalList() {
        return mTrackListManager.getOriginalTrackList();
    }

    /**
     * Get the size of the playlist.
     */
    public int getTrackListSize() {
        List<TrackInfo> trackList = getTrackList();
        return trackList == null ? 0 : trackList.size();
    }

    @Override
    public TrackInfo current() {
        return mTrackInfo;
    }

    /**
     * These overloads default the delay to 0 and the error code to PLAYBACK_FAILED_ERROR, so a
     * failed load shows the failure toast.
     */
    public void executePlay(boolean isShouldBePlay) {
        executePlay(isShouldBePlay, 0);
    }

    public void executePlay(boolean isShouldBePlay, long delay) {
        executePlay(isShouldBePlay, delay, PLAYBACK_FAILED_ERROR);
    }

    /**
     * executePlay replaces any pending, not yet handled, execute-play message with one for the
     * current mTrackInfo. arg1 carries whether to play after loading and arg2 carries the error
     * code. The TrackInfo reference is captured now, so the worker loads the track that was
     * current when this was called.
     */
    private void executePlay(boolean idShouldBePlay, long delay, int errorMessage) {
        ELog.d("isShouldBePlay = " + idShouldBePlay + ", delayTime = " + delay
                + ", errorMessage = " + errorMessage);
        if (mPlayerAsyncHandler.hasMessages(EXECUTE_PLAY_ASYNC_ID)) {
            mPlayerAsyncHandler.removeMessages(EXECUTE_PLAY_ASYNC_ID);
        }

        Message messageToAsync = new Message();
        messageToAsync.what = EXECUTE_PLAY_ASYNC_ID;
        messageToAsync.obj = mTrackInfo;
        messageToAsync.arg1 = idShouldBePlay ? 1 : 0;
        messageToAsync.arg2 = errorMessage;

        mPlayerAsyncHandler.sendMessageDelayed(messageToAsync, delay);
    }

    /**
     * playAll backs the play and toggle commands. While the player is preparing, it only asks
     * onAsyncPrepared to play. Without a current track, an empty queue is rebuilt from the media
     * database, and a load of the current entry is posted because the source is not set yet.
     * Otherwise it calls play().
     */
    @Override
    public void playAll() {
        ELog.i();
        boolean isPreparing = mMultiPlayer.isPreparing();
        ELog.d("isPreparing = " + isPreparing);
        if (isPreparing) {
            mIsShouldBePlay = true;
            return;
        }

        mTrackInfo = mTrackListManager.getTrackInfo();
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            int trackSize = mTrackListManager.size();
            ELog.d("trackListSize = " + trackSize);
            if (trackSize <= 0) {
                ELog.d("trackList is empty.");
                boolean isRecreated = recreateTrackList();
                if (!isRecreated) {
                    // If nothing could be rebuilt and storage permission is missing, the music
                    // browser is opened so permission can be granted. With permission granted, the
                    // device simply has no songs and a toast says so.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                        ELog.w("Storage permission denied");
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lge.music",
                                "com.lge.music.app.MusicBrowserActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ELog.w("There is not song in device.");
                        MusicUtils.showToast(this, getString(R.string.sp_NOSONG_NORMAL));
                    }
                    return;
                }
            } else {
                mTrackInfo = mTrackListManager.getTrackInfo();
            }
            executePlay(true);
            return;
        }

        play();
    }

    /**
     * At the end of the list, play() moves to the next track and loads it immediately with
     * playback. Otherwise it needs a current track and a prepared player; when unprepared, it
     * posts a load with playback and returns. It then takes audio focus, applies the effect,
     * starts the player, and refreshes art, notification, session, play counts and callbacks.
     */
    public void play() {
        ELog.d();
        if (mIsEndOfTrackList) {
            next(true, true);
            mIsEndOfTrackList = false;
        } else {
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return;
            }

            boolean isPrepared = mMultiPlayer.isPrepared();
            ELog.d("isPrepared = " + isPrepared);
            if (!isPrepared) {
                executePlay(true);
                return;
            }

            boolean isPushControlActive = mMultiPlayer.isPushControlActive();
            boolean isCalling = MusicUtils.isCalling(getApplicationContext());
            ELog.d("isPushControlActive = " + isPushControlActive);
            ELog.d("isCalling = " + isCalling);

            // The emergency-call check runs only for carrier value 5000. During such a call it
            // refuses to play and shows a toast.
            if (MusicConfig.CARRIER == 5000) {
                boolean isEmergencyCalling =
                        MusicUtils.isEmergencyCalling(getApplicationContext());
                ELog.d("isEmergencyCalling = " + isEmergencyCalling);
                if (isEmergencyCalling) {
                    MusicUtils.showToast(getApplicationContext(),
                            getString(R.string.sp_emergency_call_NORMAL));
                    return;
                }
            }

            // While push control is active, local audio focus is abandoned instead of requested.
            if (isPushControlActive) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            } else {
                if (!isAudioFocusGain) {
                    int ret = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    ELog.d("requestAudioFocus : " + ret);
                    // When focus is refused, playback does not start. The toast depends on whether
                    // a call is in progress.
                    if (ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        if (isCalling) {
                            MusicUtils.showToast(getApplicationContext(),
                                    getString(R.string.sp_unable_to_play_song_NORMAL));
                        } else {
                            MusicUtils.showToast(getApplicationContext(),
                                    getString(R.string.there_has_been_an_unexpected_error));
                        }
                        return;
                    }
                }
            }
            isAudioFocusGain = false;
            setNeedToPlayWhenAudioFocusGain(false);

            if (MusicConfig.getAudioEffectType() != -1) {
                setAudioEffect(mAudioEffectMode);
            }

            // The playback params are posted to the worker after start() and replace any pending
            // params message. If start() throws, the method returns before any notification,
            // session or callback update.
            try {
                mMultiPlayer.start();
                sendOnSetPlaybackParamMessage(mPlaybackParams);
            } catch (Exception ex) {
                ELog.e(ex.toString());
                return;
            }

            long audioId = mTrackInfo.getAudioId();
            ELog.d("audioId = " + audioId);

            // With cached artwork, the notification and metadata are updated right away. Otherwise
            // updateAlbumArt(true) loads the art asynchronously and updates the notification
            // itself.
            Bitmap bitmap = AlbumartUtils
                    .getCachedPlayerArtwork(getApplicationContext(), mTrackInfo.getAlbumId());

            if (bitmap == null) {
                updateAlbumArt(true);
            } else {
                updateNotificationInfo(null);
                updateMetaData(mTrackInfo, bitmap);
            }
            updateMediaSessionState(false);

            // Play counts are updated on the worker thread. The restore snapshot is dropped
            // because the live queue is now the state to save.
            sendOnUpdateMediaDBMessage(audioId);
            clearRestoreQueue();
            sendPlaybackChangedCallback(CHANGED_FROM_PLAY);

            boolean isAKACoverSupported = MusicUtils.isAKACoverSupported(this);
            boolean isSupportedCover = LGCoverLib.isSupportedCover(this);
            ELog.d("isAKACoverSupported = " + isAKACoverSupported);
            ELog.d("isSupportedCover = " + isSupportedCover);

            // The cover callback is registered lazily, only once, and only when both cover checks
            // pass. onDestroy unregisters it.
            if (isAKACoverSupported && isSupportedCover) {
                if (mSmartCoverManager == null) {
                    LGContext mLGContext = new LGContext(this);
                    mSmartCoverManager = (SmartCoverManager)mLGContext
                            .getLGSystemService("smartcover");
                    mSmartCoverManager.registerCallback(mSmartCoverCallback);
                }
            }
        }
    }

    /**
     * onAsyncPrepared runs when preparation finishes. The first prepare after loadConfiguration
     * seeks to the saved position, with negative values becoming 0. After restoreTrack it seeks
     * only when the restored queue's text differs from the stored one. Then it plays if playAll
     * asked while preparing; otherwise it only reports the prepared state.
     */
    public void onAsyncPrepared() {
        ELog.i("mIsLoadPlaybackInfo = " + mIsLoadPlaybackInfo);
        ELog.i("mIsRestorePlaybackInfo = " + mIsRestorePlaybackInfo);

        if (mIsLoadPlaybackInfo) {
            mIsLoadPlaybackInfo = false;
            long playbackPosition = PreferenceUtils.loadPlaybackPosition(getApplicationContext());
            ELog.d("playbackPosition = " + playbackPosition);
            if (playbackPosition < 0) {
                ELog.d("playbackPosition = " + playbackPosition);
                playbackPosition = 0;
            }
            seek(playbackPosition);
        } else if (mIsRestorePlaybackInfo) {
            mIsRestorePlaybackInfo = false;
            ELog.d("mPlaybackPositionForRestore = " + mPlaybackPositionForRestore);
            List<TrackInfo> originalList = mTrackListManager.getOriginalTrackList();
            String textQueue = PreferenceUtils.getTextQueue(getApplicationContext(), originalList);
            String realTextQueue = PreferenceUtils.loadTextQueue(getApplicationContext());
            if (!TextUtils.isEmpty(textQueue) && !textQueue.equals(realTextQueue)) {
                ELog.d("mPlaybackPositionForRestore = " + mPlaybackPositionForRestore);
                if (mPlaybackPositionForRestore < 0) {
                    mPlaybackPositionForRestore = 0;
                }
                seek(mPlaybackPositionForRestore);
            }
        }

        ELog.d("mIsShouldBePlay = " + mIsShouldBePlay);
        if (!mIsShouldBePlay) {
            updateMediaSessionState(false);
            sendPlaybackChangedCallback(CHANGED_FROM_PREPARED);
        } else {
            play();
            mIsShouldBePlay = false;
        }
    }

    /**
     * repeat decides what follows a finished or failed track; errorMessage > 0 means failure and
     * sends an error callback. REPEAT_CURRENT resets on failure and otherwise reloads the same
     * track. REPEAT_ALL resets after MAX_ERROR_COUNT errors or when only one track exists, and
     * otherwise advances. REPEAT_NONE advances while a later index exists, and otherwise marks the
     * end of the list and stops.
     */
    public void repeat(int errorMessage, boolean isShouldBePlay) {
        ELog.d("errorMessage = " + errorMessage);
        int repeatMode = mTrackListManager.getRepeatMode();
        ELog.d("repeatMode = " + repeatMode);
        switch (repeatMode) {
            case REPEAT_CURRENT:
                if (errorMessage > NO_ERROR_MESSAGE) {
                    sendErrorCallback(errorMessage);
                    ELog.d("Current Media File is occurred Error.");
                    reset();
                } else {
                    // The same track is reloaded, because REPEAT_CURRENT keeps mTrackInfo
                    // unchanged.
                    executePlay(isShouldBePlay, 0, errorMessage);
                }

                break;
            case REPEAT_ALL:
                if (errorMessage > NO_ERROR_MESSAGE) {
                    sendErrorCallback(errorMessage);
                    ELog.d("Current Media File is occurred Error.");
                    int errorCount = mMultiPlayer.getErrorCount();
                    ELog.d("errorCount = " + errorCount);
                    if (errorCount >= MAX_ERROR_COUNT) {
                        reset();
                        return;
                    }
                    if (getTrackListSize() <= 1) {
                        ELog.d("there is only error file in track list");
                        reset();
                        return;
                    }
                }
                next(false, isShouldBePlay, errorMessage);
                break;

            case REPEAT_NONE:
                int playPosition = getTrackPosition();
                int trackListSize = mTrackListManager.size();
                ELog.d("position = " + playPosition);
                ELog.d("size = " + trackListSize);
                if (errorMessage > NO_ERROR_MESSAGE) {
                    ELog.d("Current Media File is occurred Error.");
                    sendErrorCallback(errorMessage);
                    int errorCount = mMultiPlayer.getErrorCount();
                    ELog.d("errorCount = " + errorCount);
                    if (errorCount >= MAX_ERROR_COUNT) {
                        reset();
                        return;
                    }
                }

                // Example: with size 5, position 3 gives 5 > 4, so it moves to the next track.
                // Position 4 gives 5 > 5, which is false, so the list ends. The position comes
                // from getTrackPosition, so with shuffle on it indexes the shuffled list.
                if (trackListSize > playPosition + 1) {
                    next(false, isShouldBePlay, errorMessage);
                } else {
                    // The end flag makes the next play() start with next().
                    // clearMovingTrackWhilePlay drops any pending carry-over of playback before
                    // stop().
                    mIsEndOfTrackList = true;
                    mMultiPlayer.clearMovingTrackWhilePlay();
                    stop();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setDataSourceAndPlay(int delay, boolean isShouldBePlay) {
        setDataSourceAndPlay(delay, isShouldBePlay, PLAYBACK_FAILED_ERROR);
    }

    /**
     * This does the same as executePlay but takes an int delay. It replaces any pending
     * execute-play message, so repeated skips within DELAY_INTERVAL load only the last track
     * chosen.
     */
    private void setDataSourceAndPlay(int delay, boolean isShouldBePlay, int errorMessage) {
        ELog.i("delay = " + delay + ", isShouldBePlay = " + isShouldBePlay +
                ", errorMessage = " + errorMessage);
        if (mPlayerAsyncHandler.hasMessages(EXECUTE_PLAY_ASYNC_ID)) {
            mPlayerAsyncHandler.removeMessages(EXECUTE_PLAY_ASYNC_ID);
        }

        Message messageToAsync = new Message();
        messageToAsync.what = EXECUTE_PLAY_ASYNC_ID;
        messageToAsync.obj = mTrackInfo;
        messageToAsync.arg1 = isShouldBePlay ? 1 : 0;
        messageToAsync.arg2 = errorMessage;

        mPlayerAsyncHandler.sendMessageDelayed(messageToAsync, delay);
    }


    /**
     * refreshTrackList drops tracks under the given storage path through the manager. It makes the
     * manager's new current entry (or null) current, then saves and announces the queue. It
     * returns whether a current track remains.
     */
    @Override
    public boolean refreshTrackList(String path) {
        ELog.i("storagePath = " + path);
        TrackInfo trackInfo = mTrackListManager.refreshTrackList(path, mPlayType);
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            mTrackInfo = null;
        } else {
            mTrackInfo = trackInfo;
            ELog.d("mTrackInfo.getAudioId() = " + mTrackInfo.getAudioId());
            ELog.d("mTrackInfo.getTitle() = " + mTrackInfo.getTitle());
        }

        saveConfiguration(false);
        queueChanged();
        return trackInfo != null;
    }

    /**
     * recreateTrackList first asks the manager to rebuild from the media database for the current
     * play type. If that gives no track, it builds a queue of all device tracks starting at index
     * 0. It returns false only when neither yields a playable entry.
     */
    public boolean recreateTrackList() {
        ELog.i();
        mTrackInfo = mTrackListManager.refreshTrackListFromMediaDB(getApplicationContext(),
                mPlayType);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            List<TrackInfo> trackList = CursorUtils.getAllTrackList(getApplicationContext());
            if (trackList == null || trackList.size() <= 0) {
                ELog.d("trackList is empty.");
                return false;
            }
            final boolean removeDuplicatedSongs =
                    PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(getApplicationContext());
            mTrackListManager.create(trackList, removeDuplicatedSongs, 0);

            mTrackInfo = mTrackListManager.prepare(0);
            if (mTrackInfo == null) {
                ELog.d("mTrackInfo is null.");
                return false;
            }
        }

        ELog.d("mTrackInfo.getAudioId() = " + mTrackInfo.getAudioId());
        ELog.d("mTrackInfo.getTitle() = " + mTrackInfo.getTitle());

        saveConfiguration(false);
        queueChanged();
        return true;
    }

    /**
     * The saved speed and pitch indices are converted to values. An exception from either setter
     * is logged, and whatever was set before it remains in mPlaybackParams.
     */
    private void initPlaybackParams() {
        ELog.d();
        if (mPlaybackParams == null) {
            ELog.d("mPlaybackParams is null.");
            mPlaybackParams = new PlaybackParams();
        }

        int index1 = PreferenceUtils.loadPlaybackSpeed(getApplicationContext());
        int index2 = PreferenceUtils.loadPitch(getApplicationContext());
        float playbackSpeed = MusicUtils.convertIdxToPlaybackSpeed(index1);
        float pitch = MusicUtils.convertIdxToPitchValue(index2);

        ELog.d("playbackSpeed : " + playbackSpeed + " / pitch : " + pitch);

        try {
            mPlaybackParams.setSpeed(playbackSpeed);
            mPlaybackParams.setPitch(pitch);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Return playback speed.
     */
    public float getPlaybackSpeed() {
        // The speed is read from the player and not from mPlaybackParams. It returns 1.0 before a
        // player exists.
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return 1.0f;
        }

        float playbackSpeed = mMultiPlayer.getPlaybackSpeed();
        ELog.d("playbackSpeed : " + playbackSpeed);
        return playbackSpeed;
    }

    /**
     * Set playback speed.
     */
    public void setPlaybackSpeed(float speed) {
        // The speed is always stored in mPlaybackParams, so play() and nextFromGapless reapply it
        // later. It reaches the player right away only for play type 900 when isHifiFilePlaying()
        // is false.
        ELog.d("speed : " + speed);

        if (mPlaybackParams == null) {
            ELog.w("mPlaybackParams is null.");
            initPlaybackParams();
        }
        mPlaybackParams.setSpeed(speed);

        if (mPlayType == 900 && !isHifiFilePlaying()) {
            if (mMultiPlayer != null) {
                mMultiPlayer.setPlaybackSpeed(speed);
            }
            updateMediaSessionState(false);
        } else {
            ELog.w("Cannot setPlaybackSpeed()");
        }
    }

    /**
     * Return pitch.
     */
    public float getPitch() {
        // The pitch is read from the player. It returns 0.0 before a player exists.
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return 0.0f;
        }

        float pitch = mMultiPlayer.getPitch();
        ELog.d("pitch : " + pitch);
        return pitch;
    }

    /**
     * Set pitch.
     */
    public void setPitch(float pitch) {
        // The pitch is stored in mPlaybackParams for later reapplication and reaches the player at
        // once only under the same play-type and hifi conditions as the speed.
        ELog.d("pitch : " + pitch);

        if (mPlaybackParams == null) {
            ELog.w("mPlaybackParams is null.");
            initPlaybackParams();
        }
        mPlaybackParams.setPitch(pitch);

        if (mPlayType == 900 && !isHifiFilePlaying()) {
            if (mMultiPlayer != null) {
                mMultiPlayer.setPitch(pitch);
            }
        } else {
            ELog.w("Cannot setPitch()");
        }
    }


    /**
     * stop() stops the player only if it is playing, but still refreshes the notification and
     * session and resets the saved playback position to 0. The queue is kept. The service then
     * idles with the timer, or stops at once for a background user.
     */
    @Override
    public void stop() {
        ELog.i();
        if (mMultiPlayer.isPlaying()) {
            mMultiPlayer.stop();
        }
        updateNotificationInfo(null);
        updateMediaSessionState(false);
        PreferenceUtils.savePlaybackPosition(getApplicationContext(), 0);

        sendPlaybackChangedCallback(CHANGED_FROM_STOP);

        ELog.d("mIsForegroundUser = " + mIsForegroundUser);
        if (mIsForegroundUser) {
            delayedStopService(true);
        } else {
            stopSelf(mServiceStartId);
        }
    }

    /**
     * stopAndClear is the full teardown. It stops local playback or push control, unregisters
     * LECCP, clears session metadata, queue, current track and restore data, resets the play type
     * in both this service and the MusicUtils static field, and disables shortcuts. It then
     * notifies listeners and leaves the foreground before idling.
     */
    @Override
    public void stopAndClear() {
        ELog.i();
        if (!isPushControlActive()) {
            if (mMultiPlayer.isPlaying()) {
                mMultiPlayer.stop();
            }
        } else {
            stopPushControl();
        }

        mMultiPlayer.unregisterLeccpManager();
        updateNotificationInfo(null);
        updateMediaSessionState(false);
        updateMetaData(null, null);
        mTrackListManager.clear();
        mTrackInfo = null;
        mPlayType = 900;
        MusicUtils.mPlayType = 900;
        clearRestoreQueue();
        PreferenceUtils.clearQueue(getApplicationContext());
        updateDynamicShortcuts(null);

        sendPlaybackChangedCallback(CHANGED_FROM_STOP);
        sendQueueChangedCallback();

        ELog.d("mIsForegroundUser = " + mIsForegroundUser);
        if (mIsForegroundUser) {
            setStopForeground(true);
            delayedStopService(true);
        } else {
            stopSelf(mServiceStartId);
        }
    }

    /**
     * The player is reset only after stopAndClear, which has already stopped it and cleared the
     * queue.
     */
    public void reset() {
        ELog.i();
        stopAndClear();
        mMultiPlayer.reset();
    }

    /**
     * pause(true) pauses only a playing player. pause(false) also acts while the player is in its
     * pausing state. The podcast bookmark, async position save, callback and idle timer run even
     * when nothing was playing.
     */
    public void pause(boolean isForcePause) {
        ELog.i();
        if (mMultiPlayer == null) {
            ELog.w("mMultiPlayer is null.");
            return;
        }

        boolean isPlaying = mMultiPlayer.isPlaying();
        boolean isPausing = mMultiPlayer.isPausing();
        if (isPlaying || (!isForcePause && isPausing)) {
            mMultiPlayer.pause(isForcePause);
            updateNotificationInfo(null);
            updateMediaSessionState(false);
        }

        if (mTrackInfo != null && mTrackInfo.isPodcast()) {
            long playbackPosition = mMultiPlayer.position();
            mTrackInfo.setBookMark((int) playbackPosition);
            CursorUtils.saveBookmark(getApplicationContext(), mTrackInfo, playbackPosition);
        }

        sendOnSavePlaybackPositionMessage(mMultiPlayer.position());
        sendPlaybackChangedCallback(CHANGED_FROM_PAUSE);
        delayedStopService(true);
    }

    public boolean isPlaying() {
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return false;
        }
        return mMultiPlayer.isPlaying();
    }

    public boolean isPreparing() {
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return false;
        }

        return mMultiPlayer.isPreparing();
    }

    public boolean isPausing() {
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return false;
        }
        return mMultiPlayer.isPausing();
    }

    /**
     * prev() saves the podcast bookmark and clears the end flag. With push control active and
     * nothing playing, it just resumes the current track. A null result from the manager leaves no
     * current track. Otherwise the new track becomes current, its position is saved, and its
     * source is loaded without an explicit play request, immediately or after DELAY_INTERVAL.
     */
    public TrackInfo prev(boolean isRightNow) {
        ELog.d("isRightNow = " + isRightNow);
        if (mTrackInfo != null && mTrackInfo.isPodcast()) {
            long playbackPosition = mMultiPlayer.position();
            mTrackInfo.setBookMark((int) playbackPosition);
            CursorUtils.saveBookmark(getApplicationContext(), mTrackInfo, playbackPosition);
        }

        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        if (isPushControlActive()) {
            ELog.d("PushControl is active.");
            if (!isPlaying()) {
                play();
                return mTrackInfo;
            }
        }

        TrackInfo trackInfo = mTrackListManager.prev();
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            mTrackInfo = trackInfo;
            updateMediaSessionState(false);
            return mTrackInfo;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return trackInfo;
        }
        mTrackInfo = trackInfo;
        mNextTrackInfo = mTrackListManager.getNextTrackInfo();

        updateAlbumArt(true);

        if (mPlayType == 901) {
            long audioId = mTrackInfo.getAudioId();
            SmartShareUtils.requestActionScreennail(getApplicationContext(), audioId);
        }

        sendOnSaveTrackPositionMessage(mTrackListManager.getOriginalPosition());
        clearRestoreQueue();
        // The moving-track flag is set only while still playing, before the load replaces the
        // source, so the player knows the change came during playback.
        if (isPlaying()) {
            mMultiPlayer.setMovingTrackWhilePlay();
        }

        if (isRightNow) {
            executePlay(false);
        } else {
            setDataSourceAndPlay(DELAY_INTERVAL, false);
        }
        sendPlaybackChangedCallback(CHANGED_FROM_MOVE);
        return mTrackInfo;
    }

    public TrackInfo next(boolean isRightNow, boolean isShouldBePlay) {
        return next(isRightNow, isShouldBePlay, PLAYBACK_FAILED_ERROR);
    }

    /**
     * next() is the same sequence as prev() with manager.next(). It also carries errorMessage into
     * the load, so a failure path from repeat keeps its toast setting. While push control is
     * active, the current position is reset for the new track.
     */
    private TrackInfo next(boolean isRightNow, boolean isShouldBePlay, int errorMessage) {
        ELog.d("isRightNow = " + isRightNow + ", isShouldBePlay = " + isShouldBePlay +
                ", errorMessage = " + errorMessage);

        if (mTrackInfo != null && mTrackInfo.isPodcast()) {
            long playbackPosition = mMultiPlayer.position();
            mTrackInfo.setBookMark((int) playbackPosition);
            CursorUtils.saveBookmark(getApplicationContext(), mTrackInfo, playbackPosition);
        }

        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        if (isPushControlActive()) {
            ELog.d("PushControl is active.");
            if (!isPlaying()) {
                play();
                return mTrackInfo;
            }
        }

        TrackInfo trackInfo = mTrackListManager.next();
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            mTrackInfo = trackInfo;
            updateMediaSessionState(false);
            return mTrackInfo;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return trackInfo;
        }

        mTrackInfo = trackInfo;
        mNextTrackInfo = mTrackListManager.getNextTrackInfo();

        if (mMultiPlayer.isPushControlActive()) {
            mMultiPlayer.initCurrentPosition();
        }

        updateAlbumArt(true);

        if (mPlayType == 901) {
            long audioId = mTrackInfo.getAudioId();
            SmartShareUtils.requestActionScreennail(getApplicationContext(), audioId);
        }

        sendOnSaveTrackPositionMessage(mTrackListManager.getOriginalPosition());
        clearRestoreQueue();
        if (isPlaying()) {
            mMultiPlayer.setMovingTrackWhilePlay();
        }

        if (isRightNow) {
            executePlay(isShouldBePlay, 0, errorMessage);
        } else {
            setDataSourceAndPlay(DELAY_INTERVAL, isShouldBePlay, errorMessage);
        }
        sendPlaybackChangedCallback(CHANGED_FROM_MOVE);
        return mTrackInfo;
    }

    /**
     * nextFromGapless runs after the gapless player has already taken over, so no source is loaded
     * here. It advances the queue, reapplies playback params to the now-active player, updates
     * art, position, play counts, callbacks and session, and prepares the track after it.
     */
    public TrackInfo nextFromGapless() {
        ELog.d();
        TrackInfo trackInfo = mTrackListManager.next();
        if (trackInfo == null) {
            ELog.d("trackInfo is null.");
            mTrackInfo = trackInfo;
            updateMediaSessionState(false);
            return mTrackInfo;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return trackInfo;
        }
        mTrackInfo = trackInfo;
        mNextTrackInfo = mTrackListManager.getNextTrackInfo();
        mMultiPlayer.setPlaybackParams(mPlaybackParams);

        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        updateAlbumArt(true);

        if (mPlayType == 901) {
            long audioId = mTrackInfo.getAudioId();
            SmartShareUtils.requestActionScreennail(getApplicationContext(), audioId);
        }

        sendOnSaveTrackPositionMessage(mTrackListManager.getOriginalPosition());
        clearRestoreQueue();

        sendOnUpdateMediaDBMessage(mTrackInfo.getAudioId());
        sendPlaybackChangedCallback(CHANGED_FROM_GAPLESS);
        updateMediaSessionState(false);

        TrackInfo nextTrackInfo = mTrackListManager.getNextTrackInfo();
        if (nextTrackInfo == null) {
            ELog.d("nextTrackInfo is null.");
            return mTrackInfo;
        }

        mMultiPlayer.prepareAsyncGapless(nextTrackInfo);

        return mTrackInfo;
    }

    /**
     * mNextTrackInfo is refreshed from the manager, and the gapless player is prepared only when a
     * following track exists.
     */
    public void prepareAsyncGapless() {
        ELog.i();
        mNextTrackInfo = mTrackListManager.getNextTrackInfo();
        if (mNextTrackInfo == null) {
            ELog.d("mNextTrackInfo is null.");
            return;
        }
        mMultiPlayer.prepareAsyncGapless(mNextTrackInfo);
    }

    /**
     * addTrack inserts by the saved add mode and returns the position from the manager, or -1 for
     * a null track. A non-negative result saves and announces the queue. If the queue has just
     * become a single track, that track becomes current and starts.
     */
    public int addTrack(TrackInfo trackInfo) {
        ELog.d();
        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            return -1;
        }

        int addMode = PreferenceUtils.loadAddMode(getApplicationContext());
        final boolean removeDuplicatedSongs =
                PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(getApplicationContext());
        int trackPosition = mTrackListManager.add(trackInfo, addMode, removeDuplicatedSongs);
        ELog.d("addPosition = " + trackPosition);

        if (trackPosition >= 0) {
            int trackSize = mTrackListManager.size();
            ELog.d("trackSize = " + trackSize);

            if (trackSize == 1) {
                mTrackInfo = mTrackListManager.getTrackInfo();
                if (mTrackInfo != null) {
                    executePlay(true);
                }
            }
            saveConfiguration(false);
            queueChanged();
        }
        return trackPosition;
    }

    /**
     * If the queue was empty before, the manager's current entry becomes current and starts
     * playing. After any successful add, mTrackInfo follows the manager's current entry when their
     * audio ids differ. Then the gapless next track is prepared and the queue saved.
     */
    public boolean addTracks(List<TrackInfo> trackList) {
        ELog.d();
        if (trackList == null) {
            ELog.w("trackList is null.");
            return false;
        }

        int prevSize = mTrackListManager.size();
        ELog.d("prevSize = " + prevSize);

        int addMode = PreferenceUtils.loadAddMode(getApplicationContext());
        final boolean removeDuplicatedSongs =
                PreferenceUtils.loadIsRemovingDuplicatedSongsEnabled(getApplicationContext());
        boolean isAdded = mTrackListManager.addAll(trackList, addMode, removeDuplicatedSongs);
        if (isAdded) {
            if (prevSize <= 0){
                mTrackInfo = mTrackListManager.getTrackInfo();
                if (mTrackInfo == null) {
                    ELog.w("mTrackInfo is null.");
                    return false;
                }

                executePlay(true);
            }

            TrackInfo trackInfo = mTrackListManager.getTrackInfo();
            if (trackInfo != null) {
                long audioId = trackInfo.getAudioId();
                String title = trackInfo.getTitle();
                ELog.d("audioId = " + audioId);
                ELog.d("title = " + title);
                if (mTrackInfo != null) {
                    long beforeAudioId = mTrackInfo.getAudioId();
                    ELog.d("beforeAudioId = " + beforeAudioId);
                    if (audioId != beforeAudioId) {
                        mTrackInfo = trackInfo;
                    }
                } else {
                    ELog.d("mTrackInfo is null.");
                    mTrackInfo = trackInfo;
                }
            }
            prepareAsyncGapless();
            saveConfiguration(false);
            queueChanged();
        }
        return isAdded;
    }

    /**
     * After a successful removal with no current entry left, the queue is cleared entirely and
     * false is returned, even though the removal happened. Otherwise refresh() decides whether the
     * current track must be reloaded.
     */
    public boolean removeTrack(TrackInfo trackInfo) {
        ELog.d();
        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            return false;
        }

        boolean removeResult = mTrackListManager.removeTrack(trackInfo, false);
        if (!removeResult) {
            ELog.w("Removing track failed.");
            return false;
        }

        final TrackInfo currTrackInfo = mTrackListManager.getTrackInfo();
        if (currTrackInfo == null) {
            ELog.w("trackInfo is null.");
            stopAndClear();
            PreferenceUtils.clearQueue(getApplicationContext());
            updateDynamicShortcuts(null);
            return false;
        }

        refresh(currTrackInfo);

        saveConfiguration(false);
        queueChanged();
        return removeResult;
    }

    /**
     * This returns the removed count, or 0 when the list is empty, nothing was removed, or the
     * queue ended up empty and was cleared.
     */
    public int removeTracks(List<TrackInfo> trackList) {
        ELog.d();
        if (trackList == null) {
            ELog.w("trackList is null.");
            return 0;
        }
        if (trackList.size() <= 0) {
            ELog.w("trackList is empty.");
            return 0;
        }

        int removeCount = mTrackListManager.removeTracks(trackList, false);
        if (removeCount <= 0) {
            ELog.w("Removing list failed.");
            return 0;
        }

        final TrackInfo trackInfo = mTrackListManager.getTrackInfo();
        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            stopAndClear();
            mTrackInfo = null;
            PreferenceUtils.clearQueue(getApplicationContext());
            updateDynamicShortcuts(null);
            return 0;
        }

        refresh(trackInfo);
        saveConfiguration(false);
        queueChanged();
        return removeCount;
    }

    /**
     * Unlike removeTrack, this returns true when the removal left the queue empty and cleared.
     */
    public boolean removeTrackAt(int trackPosition) {
        if (trackPosition < 0) {
            ELog.w("trackPosition is invalid.");
            return false;
        }

        boolean removeResult = mTrackListManager.removeTrackAt(trackPosition);
        if (!removeResult) {
            ELog.w("Removing track failed.");
            return false;
        }

        final TrackInfo currTrackInfo = mTrackListManager.getTrackInfo();
        if (currTrackInfo == null) {
            ELog.w("trackInfo is null.");
            stopAndClear();
            mTrackInfo = null;
            queueChanged();
            PreferenceUtils.clearQueue(getApplicationContext());
            updateDynamicShortcuts(null);
            return removeResult;
        }

        refresh(currTrackInfo);
        saveConfiguration(false);
        queueChanged();
        return removeResult;
    }

    /**
     * This returns the count removed by the manager even when the queue ended up empty and was
     * cleared.
     */
    public int removeTracksAt(int[] trackPositionArray) {
        if (trackPositionArray == null) {
            ELog.w("trackPositionArray is null.");
            return 0;
        }
        final int arraySize = trackPositionArray.length;
        if (arraySize <= 0) {
            ELog.w("arraySize is empty.");
            return 0;
        }

        int removeCount = mTrackListManager.removeTracksAt(trackPositionArray);
        if (removeCount <= 0) {
            ELog.w("Removing list failed.");
            return 0;
        }

        final TrackInfo currTrackInfo = mTrackListManager.getTrackInfo();
        if (currTrackInfo == null) {
            ELog.w("trackInfo is null.");
            stopAndClear();
            mTrackInfo = null;
            queueChanged();
            PreferenceUtils.clearQueue(getApplicationContext());
            updateDynamicShortcuts(null);
            return removeCount;
        }

        refresh(currTrackInfo);
        saveConfiguration(false);
        queueChanged();
        return removeCount;
    }

    /**
     * After a removal, refresh() acts on one of two cases. If the current track changed, it
     * switches to the new one and loads it without playing. If the current track is unchanged, it
     * only re-prepares the gapless player when the following track changed. mTrackInfo must be
     * non-null because equals() is called on it.
     */
    private void refresh(TrackInfo currTrackInfo) {
        ELog.d();
        final TrackInfo nextTrackInfo = mTrackListManager.getNextTrackInfo();
        if (!mTrackInfo.equals(currTrackInfo)) {
            mTrackInfo = currTrackInfo;
            if (nextTrackInfo != null && !nextTrackInfo.equals(mNextTrackInfo)) {
                mNextTrackInfo = nextTrackInfo;
            }
            saveConfiguration(false);
            setDataSourceAndPlay(0, false);
        } else {
            if (nextTrackInfo != null && !nextTrackInfo.equals(mNextTrackInfo)) {
                mNextTrackInfo = nextTrackInfo;
                saveConfiguration(false);
                mMultiPlayer.prepareAsyncGapless(mNextTrackInfo);
            }
        }
    }

    public int getShuffleMode() {
        int shuffleMode = mTrackListManager.getShuffleMode();
        ELog.d("shuffleMode = " + shuffleMode);
        return shuffleMode;
    }

    /**
     * Setting the same mode does nothing. Otherwise the end flag is cleared, the gapless next
     * track is re-prepared from the new order, and the mode is saved and broadcast.
     */
    public void setShuffleMode(int shuffleMode) {
        ELog.d("shuffleMode = " + shuffleMode);
        if (mTrackListManager.getShuffleMode() == shuffleMode) {
            ELog.d("Shuffle is already prepared.");
            return;
        }

        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        mTrackListManager.setShuffleMode(shuffleMode);
        mNextTrackInfo = mTrackListManager.getNextTrackInfo();
        mMultiPlayer.prepareAsyncGapless(mNextTrackInfo);
        sendPlaybackChangedCallback(CHANGED_FROM_SHUFFLE);
        PreferenceUtils.saveShuffle(getApplicationContext(), shuffleMode);

        // Send broadcast to BT for shuffle and repeat while playing music
        sendBroadcastShuffleModeForBT();
    }

    public int getRepeatMode() {
        int repeatMode = mTrackListManager.getRepeatMode();
        ELog.d("repeatMode = " + repeatMode);
        return repeatMode;
    }

    /**
     * Unlike setShuffleMode, there is no check for the same mode, so every call re-prepares the
     * gapless track and broadcasts again.
     */
    public void setRepeatMode(int repeatMode) {
        ELog.d("repeatMode = " + repeatMode);
        mTrackListManager.setRepeatMode(repeatMode);

        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        mNextTrackInfo = mTrackListManager.getNextTrackInfo();
        mMultiPlayer.prepareAsyncGapless(mNextTrackInfo);
        sendPlaybackChangedCallback(CHANGED_FROM_REPEAT);
        PreferenceUtils.saveRepeat(getApplicationContext(), repeatMode);

        // Send broadcast to BT for shuffle and repeat while playing music
        sendBroadcastRepeatModeForBT();
    }

    public TrackInfo getPrevTrackInfo() {
        return mTrackListManager.getPrevTrackInfo();
    }

    public TrackInfo getNextTrackInfo() {
        return mTrackListManager.getNextTrackInfo();
    }

    public String getPath() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return null;
        }
        return mTrackInfo.getAudioPath();
    }

    /**
     * This returns -1 with no current track. updateNotificationInfo also treats any negative id as
     * "show the path as title".
     */
    public long getAudioId() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return -1L;
        }
        return mTrackInfo.getAudioId();
    }

    public int getOriginalPosition() {
        return mTrackListManager.getOriginalPosition();
    }

    public int getShufflePosition() {
        return mTrackListManager.getShufflePosition();
    }

    /**
     * This returns the index within whichever list getTrackList returns, either shuffled or
     * original.
     */
    public int getTrackPosition() {
        int shuffleMode = mTrackListManager.getShuffleMode();
        if (shuffleMode == SHUFFLE_NONE) {
            return mTrackListManager.getOriginalPosition();
        } else {
            return mTrackListManager.getShufflePosition();
        }
    }

    /**
     * moveTrackPosition jumps to trackPosition, read against the shuffled list when isShuffle is
     * true, and posts a load that plays only if asked. The end flag is cleared, and under push
     * control the position is reset.
     */
    public void moveTrackPosition(int trackPosition, boolean isShuffle, boolean isShouldBePlay) {
        ELog.d("position = " + trackPosition
                + ", isShuffle = " + isShuffle
                + ", isShouldBePlay = " + isShouldBePlay);
        mTrackInfo = mTrackListManager.moveTrack(trackPosition, isShuffle);
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return;
        }

        ELog.d("mIsEndOfTrackList = " + mIsEndOfTrackList);
        if (mIsEndOfTrackList) {
            mIsEndOfTrackList = false;
        }

        if (isPushControlActive()) {
            mMultiPlayer.initCurrentPosition();
        }
        executePlay(isShouldBePlay);
        sendPlaybackChangedCallback(CHANGED_FROM_MOVE);

        if (mPlayType == 901) {
            long audioId = mTrackInfo.getAudioId();
            SmartShareUtils.requestActionScreennail(getApplicationContext(), audioId);
        }
    }

    public String getArtistName() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return null;
        }
        return mTrackInfo.getArtist();
    }

    public long getArtistId() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return 0;
        }
        return mTrackInfo.getArtistId();
    }

    public String getAlbumName() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return null;
        }
        return mTrackInfo.getAlbumTitle();
    }

    public long getAlbumId() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return 0;
        }
        return mTrackInfo.getAlbumId();
    }

    public String getTrackName() {
        if (mTrackInfo == null) {
            ELog.d("mTrackInfo is null.");
            return null;
        }
        return mTrackInfo.getTitle();
    }

    /**
     * For type 900 the duration comes from the track's metadata, falling back to the player when
     * that is 0 or less; at the end of the list it is the metadata value even if 0. Other types
     * use only the player. It returns -1 when there is no track or no player.
     */
    public long duration() {
        long duration;
        if (mPlayType == 900) {
            if (mTrackInfo == null) {
                ELog.d("mTrackInfo is null.");
                return -1L;
            }

            long trackInfoDuration = mTrackInfo.getDuration();
            if (trackInfoDuration <= 0) {
                if (mMultiPlayer != null) {
                    trackInfoDuration = mMultiPlayer.duration();
                }
            }


            if (mIsEndOfTrackList) {
                duration = mTrackInfo == null ? -1L : mTrackInfo.getDuration();
            } else {
                duration = trackInfoDuration;
            }
        } else {
            if (mMultiPlayer == null) {
                ELog.w("mMultiPlayer is null.");
                return -1L;
            }
            duration = mMultiPlayer.duration();
        }
        return duration;
    }

    public long getSecondaryPosition() {
        return mMultiPlayer.getSecondaryPosition();
    }

    /**
     * At the end of the list this reports the track's duration instead of the player position, so
     * a finished track shows as complete. It returns -1 when there is no player.
     */
    public long position() {
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return -1L;
        }

        long position = mMultiPlayer.position();
        long currPosition = 0;
        if (mIsEndOfTrackList) {
            currPosition = (mTrackInfo == null) ? -1 : mTrackInfo.getDuration();
        } else {
            currPosition = position;
        }
        return currPosition;
    }

    /**
     * seek() raises targets of 0 or less to 1 ms. At the end of the list it reloads the current
     * source without playing, and a failed load goes to handleError. Otherwise it needs a prepared
     * player and clamps to duration. Example: seek(400000) on a 180000 ms track seeks to 180000.
     */
    public long seek(long whereto) {
        ELog.d("position = " + whereto);
        if (whereto <= 0) {
            whereto = 1;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return -1;
        }

        ELog.d("mIsEndOfTrackList = " + mIsEndOfTrackList);
        if (mIsEndOfTrackList) {
            boolean isShouldBePlay = whereto <= 0;
            boolean isDataSourceResult = mMultiPlayer.setDataSource(mTrackInfo, isShouldBePlay);
            if (!isDataSourceResult) {
                ELog.w("isDataSourceResult is false.");
                handleError(isShouldBePlay, PLAYBACK_FAILED_ERROR);
                return -1;
            } else {
                mIsEndOfTrackList = false;
                return mMultiPlayer.seek(whereto);
            }
        }

        if (!mMultiPlayer.isPrepared()) {
            ELog.d("mMultiPlayer is not prepared.");
            return -1;
        }

        if (whereto < 0) {
            whereto = 0;
        }
        long duration = mMultiPlayer.duration();
        if (whereto > duration) {
            whereto = duration;
        }

        return mMultiPlayer.seek(whereto);
    }

    /**
     * This returns 0 once teardown has started.
     */
    public int getAudioSessionId() {
        ELog.d("isFinishing = " + isFinishing);
        if (isFinishing) {
            return 0;
        }
        return mMultiPlayer.getAudioSessionId();
    }

    public boolean isPrepared() {
        return mMultiPlayer.isPrepared();
    }

    /**
     * This returns null for types other than 900. Without stored art it uses the default list
     * artwork only when asked.
     */
    public Bitmap getArtWorkForWidget(long trackId, long albumId, boolean isDefaultNeeded) {
        if (mPlayType != 900) {
            ELog.d("[getArtWorkForWidget] PlayType is not local.");
            return null;
        }

        Bitmap bitmap = AlbumartUtils.getPlayerArtwork(getApplicationContext(), albumId);
        if (bitmap == null && isDefaultNeeded) {
            bitmap = AlbumartUtils.getDefaultArtworkForList(getApplicationContext()).getBitmap();
        }

        return bitmap;
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(mTrackListManager.size() + " items in queue, currently at index "
                + mTrackListManager.getOriginalPosition());
        writer.println("Currently loaded:");
        writer.println(getArtistName());
        writer.println(getAlbumName());
        writer.println(getTrackName());
        writer.println(getPath());
        writer.println("playing: " + mMultiPlayer.isPlaying());
        writer.println("actual: " + mMultiPlayer.isPlaying());
        writer.println("shuffle mode: " + mTrackListManager.getShuffleMode());
        MusicUtils.debugDump(writer);
    }

    /**
     * A negative mode keeps the current one. Mode 7 sends each stored band with its +10 offset
     * removed; other modes go to the player with the current audio output path.
     */
    public void setAudioEffect(int audioEffectMode) {
        ELog.d("audioEffectMode = " + audioEffectMode);
        if (audioEffectMode > -1) {
            mAudioEffectMode = audioEffectMode;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return;
        }

        ELog.d("mAudioEffectMode = " + mAudioEffectMode);
        if (mAudioEffectMode == 7) {
            for (int na = 0; na < BAND_NUM; na++) {
                mMultiPlayer.setCustomEQ(na, mCustomEQValue[na] - 10);
            }
        } else {
            int audioPath = MusicUtils.getAudioPath(getApplicationContext());
            mMultiPlayer.setAudioEffect(mAudioEffectMode, audioPath);
        }
    }

    /**
     * This switches to mode 7 and stores gain + 10. A band outside 0..4 is logged and ignored
     * before it reaches the player. The player gets the raw gain.
     */
    public void setCustomEQ(int iNumBand, int iNumGain) {
        ELog.d("iNumBand = " + iNumBand + " / iNumGain = " + iNumGain);
        mAudioEffectMode = 7;
        try {
            mCustomEQValue[iNumBand] = iNumGain + 10;
        } catch (ArrayIndexOutOfBoundsException e) {
            ELog.e(e.toString());
            return;
        }

        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return;
        }
        mMultiPlayer.setCustomEQ(iNumBand, iNumGain);
    }

    public boolean isHifiFilePlaying() {
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return false;
        }

        ELog.d("hifiType = " + mTrackInfo.getHifiType());

        return false;
    }

    /**
     * clearReceiver starts teardown. isFinishing is set first so new start commands are refused.
     * It drops focus and receivers, releases the session, cancels the idle timer and removes both
     * content observers.
     */
    public void clearReceiver() {
        ELog.i();
        isFinishing = true;
        if (isPlaying()) {
            ELog.e("Service being destroyed while still playing.");
        }

        int result = mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        ELog.d("abandonAudioFocus : " + result);
        isAudioFocusGain = false;

        mReceiverManager.unregisterAll();

        if (mMediaSessionManager != null) {
            mMediaSessionManager.release();
        }

        delayedStopService(false);
        unregisterContentObserver();
    }

    /**
     * Registering is idempotent: an existing channel is kept. A new one has low importance, no
     * badge, and can be blocked by the user.
     */
    @Override
    public void registerNotificationChannel() {
        ELog.d();

        NotificationChannel notificationChannel =
                mNotificationManager.getNotificationChannel("LGMusic_Notification_Channel_Id");
        if (notificationChannel != null) {
            ELog.d("notificationChannel is already registered.");
            return;
        }

        CharSequence name = getString(R.string.sp_music_setting_general_MLINE);

        notificationChannel = new NotificationChannel("LGMusic_Notification_Channel_Id", name,
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        notificationChannel.setBlockable(true);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * This builds the ongoing notification and always ends in startForeground, so any successful
     * call puts the service in the foreground. It returns early with no current track, an empty
     * path or no channel. Rotation picks the portrait or landscape layout, and each of the four
     * buttons gets its broadcast intent.
     */
    @Override
    public void updateNotificationInfo(Bitmap bitmap) {
        ELog.d("bitmap : " + bitmap);
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }
        String currentTrackPath = mTrackInfo.getAudioPath();
        if (TextUtils.isEmpty(currentTrackPath)) {
            ELog.w("audioPath is null.");
            return;
        }

        NotificationChannel notificationChannel =
                mNotificationManager.getNotificationChannel("LGMusic_Notification_Channel_Id");
        if (notificationChannel == null) {
            ELog.w("notificationChannel is null.");
            return;
        }

        Notification.Builder builder =
                new Notification.Builder(getApplicationContext(), notificationChannel.getId());
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setOngoing(true);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        RemoteViews views = null;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            views = new RemoteViews(getPackageName(), R.layout.ongoing_notification_material);
        } else {
            views = new RemoteViews(getPackageName(),
                    R.layout.ongoing_notification_material_land);
        }

        String artistName;
        // For a negative audio id only the path is shown, as the title, and the artist view is
        // left unset.
        if (getAudioId() < 0) {
            artistName = currentTrackPath;
            views.setTextViewText(R.id.title, artistName);
            views.setContentDescription(R.id.title, artistName);
        } else {
            String trackName = getTrackName();
            artistName = getArtistName();
            // A null artist or the literal "<unknown>" is replaced by the localized unknown-artist
            // string.
            if (artistName == null || artistName.equals("<unknown>")) {
                artistName = getString(R.string.unknown_artist_name);
            }

            views.setTextViewText(R.id.title, trackName);
            views.setContentDescription(R.id.title, trackName);

            views.setTextViewText(R.id.artist, artistName);
            views.setContentDescription(R.id.artist, artistName);
        }
        generateButton(views, REW_BUTTON);
        generateButton(views, PLAY_BUTTON);
        generateButton(views, FF_BUTTON);
        generateButton(views, STOP_BUTTON);

        if (isPlaying()) {
            builder.setSmallIcon(R.drawable.stat_sys_play);
        } else {
            builder.setSmallIcon(R.drawable.stat_sys_pause);
        }

        if (bitmap != null) {
            try {
                int noti_album_size =
                        getResources().getDimensionPixelSize(R.dimen.noti_album_size);

                // Bitmaps wider than noti_album_size are scaled to a square of that size. Example:
                // a 512-wide bitmap with size 128 becomes 128x128. Narrower ones keep their size,
                // and all are then rounded. Errors are logged and the last good bitmap is used.
                if (noti_album_size < bitmap.getWidth()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, noti_album_size, noti_album_size,
                            true);
                }

                bitmap = AlbumartUtils.getRoundedCornerBitmap(
                        bitmap, getResources().getDimensionPixelSize(
                        R.dimen.noti_album_corner_radius));
            } catch (Exception ex) {
                ELog.w(ex.toString());
            }
            views.setImageViewBitmap(R.id.icon, bitmap);
        } else {
            Bitmap currentBitmap = null;
            // Without a given bitmap, type 900 loads the album art and falls back to the default.
            // Other types always use the default.
            if (mPlayType == 900) {
                currentBitmap = AlbumartUtils.getPlayerArtwork(this, mTrackInfo.getAlbumId());
                if (currentBitmap == null) {
                    currentBitmap = AlbumartUtils.getDefaultArtwork(getApplicationContext());
                }
            } else {
                currentBitmap = AlbumartUtils.getDefaultArtwork(getApplicationContext());
            }

            ELog.d("currentBitmap = " + currentBitmap);
            if (currentBitmap != null) {
                try {
                    int noti_album_size =
                            getResources().getDimensionPixelSize(R.dimen.noti_album_size);
                    if (noti_album_size < currentBitmap.getWidth()) {
                        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, noti_album_size,
                                noti_album_size, true);
                    }

                    currentBitmap =
                            AlbumartUtils.getRoundedCornerBitmap(
                                    currentBitmap, getResources().getDimensionPixelSize(
                                    R.dimen.noti_album_corner_radius));

                } catch (Exception ex) {
                    ELog.w(ex.toString());
                }
                views.setImageViewBitmap(R.id.icon, currentBitmap);
            }
        }

        builder.setCustomContentView(views);
        // Tapping the notification sends GO_TO_PLAYER_ACTION as a broadcast limited to this
        // package, not a direct activity start.
        Intent playerIntent =
                new Intent(GO_TO_PLAYER_ACTION).setPackage(MUISC_PACKAGE_NAME);
        builder.setContentIntent(PendingIntent.getBroadcast(this, 0, playerIntent, 0));

        setStartForeground(builder.build());
    }

    /**
     * The session manager is recreated if it is null. The state is chosen in this order: an error
     * flag gives ERROR, a preparing player gives BUFFERING, then PLAYING, and otherwise PAUSED.
     * The position comes from position(), so at the end of the list it is the track duration.
     */
    @Override
    public void updateMediaSessionState(boolean isError) {
        ELog.d("isError : " + isError);
        if (mMediaSessionManager == null) {
            ELog.d("mMediaSessionManager is null.");
            mMediaSessionManager = new MediaSessionManager(getApplicationContext(), this);
            mMediaSessionManager.register();
        }

        int state = PlaybackState.STATE_PLAYING;

        if (isError) {
            state = PlaybackState.STATE_ERROR;
        } else if (mMultiPlayer != null && mMultiPlayer.isPreparing()) {
            state = PlaybackState.STATE_BUFFERING;
        } else if (isPlaying()) {
            state = PlaybackState.STATE_PLAYING;
        } else {
            state = PlaybackState.STATE_PAUSED;
        }

        ELog.d("playState : " + state);
        long position = position();
        ELog.d("position : " + position + " / speed : " + getPlaybackSpeed());
        mMediaSessionManager.updatePlaybackState(state, position);
    }

    public MediaSession.Token getMediaSessionToken() {
        if (mMediaSessionManager == null) {
            ELog.d("mMediaSessionManager is null.");
            return null;
        }

        MediaSession.Token token = mMediaSessionManager.getSessionToken();
        ELog.d("sessionToken : " + token);
        return token;
    }

    /**
     * handleError shows a toast for any positive code, with a separate text for
     * FILE_NOT_FOUND_ERROR. At MAX_ERROR_COUNT errors it resets and sends one error callback.
     * Otherwise repeat(0, ...) treats the track as finished normally and moves on without a second
     * toast or callback.
     */
    private void handleError(boolean isShouldBePlay, int errorMessage) {
        ELog.d();
        // show error message to user
        if (errorMessage > NO_ERROR_MESSAGE) {
            if (errorMessage == FILE_NOT_FOUND_ERROR) {
                ToastUtil.showToast(getApplicationContext(),
                        getString(R.string.sp_playback_nofile_NORMAL));
            } else {
                ToastUtil.showToast(getApplicationContext(),
                        getString(R.string.playback_failed));
            }
        }

        int errorCount = mMultiPlayer.getErrorCount();
        ELog.d("errorCount = " + errorCount);
        if (errorCount >= MAX_ERROR_COUNT) {
            ELog.w("errorCount is bigger than 10.");
            reset();
            sendErrorCallback(PLAYBACK_FAILED_ERROR);
            return;
        }

        repeat(0, isShouldBePlay);
    }

    /**
     * Shortcuts are used only above SDK 24. A track with a non-empty title adds the now-playing
     * song and list shortcuts; anything else disables them.
     */
    private void updateDynamicShortcuts(TrackInfo trackInfo) {
        if (Build.VERSION.SDK_INT > 24) {
            MusicShortcutManager mMusicShortcutManager = new MusicShortcutManager(this);
            if (trackInfo != null && trackInfo.getTitle() != null &&
                    !trackInfo.getTitle().isEmpty()) {
                mMusicShortcutManager.addDynamicShortcut("nowplayling_song", trackInfo.getTitle());
                mMusicShortcutManager.addDynamicShortcut("nowplayling_list", null);
            } else {
                mMusicShortcutManager.disableDynamicShortcuts();
            }
        }
    }

    /**
     * This deletes the channel only if it exists. updateNotificationChannel relies on it before
     * re-registering.
     */
    @Override
    public void deleteNotificationChannel() {
        ELog.d();
        NotificationChannel notificationChannel =
                mNotificationManager.getNotificationChannel("LGMusic_Notification_Channel_Id");
        if (notificationChannel == null) {
            ELog.d("notificationChannel is not registered.");
            return;
        }

        mNotificationManager.deleteNotificationChannel(notificationChannel.getId());
    }

    /**
     * Each button gets a broadcast PendingIntent for this package with request code 0. Their
     * actions differ, so the intents do not replace one another. The close button sends
     * PAUSE_ACTION with an extra "stopForground" flag.
     */
    private void generateButton(RemoteViews views, int type) {
        Intent intent = null;
        int buttonid = 0;

        if (type == REW_BUTTON) {
            intent = new Intent(PREVIOUS_ACTION).setPackage(MUISC_PACKAGE_NAME);
            buttonid = R.id.previous_button;
            views.setContentDescription(R.id.previous_button,
                    getString(R.string.talkback_move_to_prev_song));
        } else if (type == PLAY_BUTTON) {
            intent = new Intent(TOGGLEPAUSE_ACTION).setPackage(MUISC_PACKAGE_NAME);
            buttonid = R.id.play_pause_button;
            if (isPlaying()) {
                views.setImageViewResource(R.id.play_pause_button,
                        R.drawable.btn_noti_exp_pause);
                views.setContentDescription(R.id.play_pause_button,
                        getString(R.string.talkback_pause));
            } else {
                views.setImageViewResource(R.id.play_pause_button,
                        R.drawable.btn_noti_exp_play);
                views.setContentDescription(R.id.play_pause_button,
                        getString(R.string.talkback_play));
            }

        } else if (type == FF_BUTTON) {
            intent = new Intent(NEXT_ACTION).setPackage(MUISC_PACKAGE_NAME);
            buttonid = R.id.next_button;
            views.setContentDescription(R.id.next_button,
                    getString(R.string.talkback_move_to_next_song));
        } else if (type == STOP_BUTTON) {
            intent = new Intent(PAUSE_ACTION).setPackage(MUISC_PACKAGE_NAME);
            intent.putExtra("stopForground", true);
            buttonid = R.id.close_button_layout;
            views.setContentDescription(R.id.close_button_layout,
                    getString(R.string.strStop));
        }

        views.setOnClickPendingIntent(buttonid,
                PendingIntent.getBroadcast(this, 0, intent, 0));
    }

    /**
     * This returns false for types other than 900. With a current track it uses the cached flag on
     * TrackInfo; without one it queries the database.
     */
    @Override
    public boolean getFavoriteValue() {
        if (mPlayType != 900) {
            ELog.d("getFavoriteValue() PlayType is not local");
            return false;
        }

        boolean isFavorite = false;
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo == null");
            isFavorite = CursorUtils.isFavorite(getApplicationContext(), getAudioId(), mPlayType);
        } else {
            isFavorite = mTrackInfo.isFavorite();
        }

        ELog.d("isFavorite = " + isFavorite);
        return isFavorite;
    }

    /**
     * The favorite is set for the current audio id, and then the flags across the list are
     * refreshed and listeners told.
     */
    public void setFavoriteValue() {
        ELog.d();
        CursorUtils.setFavorite(getApplicationContext(), getAudioId(), mPlayType);
        notifyFavoriteValueChanged();
    }

    /**
     * Only type 900 queues have their favorite flags reloaded from the database. Listeners are
     * notified for any type.
     */
    public void notifyFavoriteValueChanged() {
        ELog.d();
        if (mPlayType == 900) {
            CursorUtils.updateFavorite(getApplicationContext(), getTrackList(), mPlayType);
        }
        sendPlaybackChangedCallback(CHANGED_FROM_FAVORITE);
    }

    /**
     * After a tag edit, a type 900 track is reloaded from the database and swapped into the queue
     * by audio id. The manager's current entry then becomes current. Nothing happens if the reload
     * returns null.
     */
    public void updateTrackInfo(long audioId) {
        ELog.d("audioId = " + audioId);
        if (mPlayType == 900) {
            TrackInfo newTrackInfo = CursorUtils.getTrackInfoFromAudioId(getApplicationContext(),
                    audioId);
            ELog.d("newTrackInfo = " + newTrackInfo);
            if (newTrackInfo != null) {
                mTrackListManager.updateTrackInfo(newTrackInfo, audioId);
                mTrackInfo = mTrackListManager.getTrackInfo();
                updateNotificationInfo(null);
                sendPlaybackChangedCallback(CHANGED_FROM_TAG_EDIT);
            }
        }
    }

    /**
     * The list must be an ArrayList, because the cast is needed so updateTrack can clone it.
     */
    @Override
    public void setQueueFromAvrcp(List<TrackInfo> trackList) {
        if (trackList == null) {
            ELog.w("trackList is null.");
            return;
        }
        mTempTrackListForAVRCP = (ArrayList) trackList;
        ELog.d("mTempTrackListForAVRCP.size() : " + mTempTrackListForAVRCP.size());
    }

    /**
     * updateTrack looks for the first entry with this audio id and uses index 0 when none matches.
     * It opens a clone of the list as a type 900 queue with playback, then sets the temporary list
     * itself as the session queue.
     */
    @Override
    public void updateTrack(long audioId) {
        ELog.d();
        if (mTempTrackListForAVRCP == null) {
            ELog.w("mTempTrackListForAVRCP is null.");
            return;
        }

        int trackPosition = 0;
        for (int i = 0; i < mTempTrackListForAVRCP.size(); i++) {
            long trackId = mTempTrackListForAVRCP.get(i).getAudioId();
            if (audioId == trackId) {
                trackPosition = i;
                break;
            }
        }

        ELog.d("trackPosition : " + trackPosition);
        if (trackPosition < 0) {
            ELog.d("audioId is not exist in playlist.");
            return;
        }

        openTrack((ArrayList<TrackInfo>) mTempTrackListForAVRCP.clone(), trackPosition,
                900, true, PLAYBACK_FAILED_ERROR);
        mMediaSessionManager.setQueue(mTempTrackListForAVRCP);
        sendPlaybackChangedCallback(CHANGED_FROM_AVRCP);
    }

    @Override
    public int getTrackSize() {
        int trackListSize = mTrackListManager.size();
        ELog.d("trackListSize = " + trackListSize);
        return trackListSize;
    }

    @Override
    public boolean isFinishing() {
        return isFinishing;
    }

    public boolean isForegroundUser() {
        return mIsForegroundUser;
    }

    /**
     * false stops playback and the service. true re-registers the observers and reopens the saved
     * queue through loadConfiguration.
     */
    public void setIsForegroundUser(boolean isForegroundUser) {
        ELog.d("isForegroundUser = " + isForegroundUser);
        mIsForegroundUser = isForegroundUser;
        if (!isForegroundUser) {
            stop();
            stopSelf(mServiceStartId);
        } else {
            registerContentObserver();
            loadConfiguration();
        }
    }

    /**
     * The local media table is watched without descendant URIs. The SmartShare table is watched
     * with them, and only when its provider is installed.
     */
    @Override
    public void registerContentObserver() {
        ELog.i();
        ContentResolver contentResolver = getContentResolver();

        // Register local DB observer.
        contentResolver.registerContentObserver(MusicStore.Audio.Media.getContentUri(), false,
                mContentObserver);

        // Register smartshare DB observer.
        Uri smartShareUri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");

        if (MusicUtils.hasContentProvider(getApplicationContext(), smartShareUri.getAuthority())) {
            contentResolver.registerContentObserver(smartShareUri, true, mSmartSharePullObserver);
        } else {
            ELog.w("Not found provider: " + smartShareUri.getAuthority());
        }
    }

    @Override
    public void unregisterContentObserver() {
        ELog.i();
        ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(mContentObserver);
        contentResolver.unregisterContentObserver(mSmartSharePullObserver);
    }

    /**
     * A non-null status uses the start/end counter, which is first clamped back to -1 if it has
     * drifted below. A null status is a plain toggle based on whether the player is playing.
     */
    public void togglePlay(final String status) {
        ELog.d("status = " + status);
        if (status != null) {
            ELog.d("mTogglePlayReceiveCount = " + mTogglePlayReceiveCount);
            if (mTogglePlayReceiveCount < -1) {
                mTogglePlayReceiveCount = -1;
            }

            if ("start".equals(status)) {
                mTogglePlayReceiveCount++;
                if (mTogglePlayReceiveCount == 0) {
                    pause(true);
                }
            } else if ("end".equals(status)) {
                if (mTogglePlayReceiveCount == 0) {
                    play();
                }
                mTogglePlayReceiveCount--;
            }
        } else {
            boolean isPlaying = isPlaying();
            ELog.d("isPlaying = " + isPlaying);
            if (isPlaying) {
                pause(true);
            } else {
                play();
            }
        }
    }

    public void performUpdate(int[] appWidgetIds) {
        ELog.d("appWidgetIds = " + appWidgetIds);
    }

    /**
     * Any pending idle stop is always cancelled first. Passing true re-arms it, so each call
     * restarts the two-minute countdown from now.
     */
    public void delayedStopService(boolean isRegister) {
        ELog.d("isRegister = " + isRegister);
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        if (isRegister) {
            Message msg = mDelayedStopHandler.obtainMessage();
            mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
        }
    }

    public void stopService() {
        ELog.i();
        stopSelf();
    }

    /**
     * mIsForeground is set before startForeground. An exception from startForeground is logged and
     * not rethrown.
     */
    private void setStartForeground(Notification notification) {
        ELog.i();
        try {
            mIsForeground = true;
            startForeground(PLAYBACKSERVICE_STATUS, notification);
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Leaving the foreground also turns any active phonecert mode off.
     */
    public void setStopForeground(boolean removeNoti) {
        ELog.i("removeNotification : " + removeNoti);
        mIsForeground = false;
        stopForeground(removeNoti);

        if (getPhonecertMode() != 0) {
            setPhonecertMode(0);
        }
    }

    /**
     * Unlike delayedEndActivityStart, pending posts are not removed, so several calls within 100
     * ms each start the activity.
     */
    public void delayedCoverUpdate() {
        ELog.d();
        mCoverActivityStartHandler.sendEmptyMessageDelayed(0, 100);
    }

    public void delayedEndActivityStart() {
        ELog.d();
        mMusicEndActivityStartHandler.removeMessages(0);
        mMusicEndActivityStartHandler.sendEmptyMessageDelayed(0, 100);
    }

    public int getAudioEffectMode() {
        return mAudioEffectMode;
    }

    /**
     * The current effect mode is applied for an explicitly given output path instead of the one
     * MusicUtils reports.
     */
    public void setAudioOutPath(int audioOutPath) {
        ELog.d("mAudioEffectMode = " + mAudioEffectMode
                + " / audioOutPath = " + audioOutPath);
        mMultiPlayer.setAudioEffect(mAudioEffectMode, audioOutPath);
    }

    public boolean isPushControlActive() {
        return mMultiPlayer.isPushControlActive();
    }

    public void setPushControlCard(String deviceCardId) {
        mMultiPlayer.setPushControlCard(deviceCardId);
    }

    public String getSmartShareRendererName() {
        return mMultiPlayer.getSmartShareRendererName();
    }

    public int getPushControlStatus() {
        return mMultiPlayer.getPushControlStatus();
    }

    public String getPushControlCardId() {
        return mMultiPlayer.getPushControlCardId();
    }

    public void setPushControlMute(boolean nTvMute) {
        mMultiPlayer.setPushControlMute(nTvMute);
    }

    public void pushControlVolumeUp() {
        mMultiPlayer.pushControlVolumeUp();
    }

    public void pushControlVolumeDown() {
        mMultiPlayer.pushControlVolumeDown();
    }

    public void setPushControlVolume(int volLevel) {
        mMultiPlayer.setPushControlVolume(volLevel);
    }

    public void getPushControlMute() {
        mMultiPlayer.getPushControlMute();
    }

    /**
     * startPushControl is refused when push control is unsupported. Phonecert modes 2 and 1 are
     * switched off, with a toast naming the feature. Local playback is paused without force, push
     * control starts, and a load of the current track is posted with playback.
     */
    public void startPushControl(String cardId) {
        ELog.i("cardId = " + cardId);
        if (!MusicUtils.isSupportPushControl(getApplicationContext())) {
            ELog.w("Not support PushControl");
            return;
        }

        if (getPhonecertMode() == 2) {
            String toastMessage = null;
            if (PhonecertHelper.isBoomBoxShowSupported(getApplicationContext())) {
                toastMessage = String.format(getString(R.string.cannot_use_something_while_pushcontrol),
                        getString(R.string.boombox_show));
            } else if (PhonecertHelper.isBeatLightSupported(getApplicationContext())) {
                toastMessage = String.format(getString(R.string.cannot_use_something_while_pushcontrol),
                        getString(R.string.flash_light_l));
            }
            MusicUtils.showToast(getApplicationContext(), toastMessage);
            ELog.d("Cannot use it while push control");
            setPhonecertMode(0);
        } else if (getPhonecertMode() == 1) {
            String toastMessage = String.format(getString(R.string.cannot_use_something_while_pushcontrol),
                    getString(R.string.flash_light_l));
            MusicUtils.showToast(getApplicationContext(), toastMessage);
            ELog.d("Cannot use it while push control");
            setPhonecertMode(0);
        }

        boolean isPlaying = isPlaying();
        ELog.d("isPlaying = " + isPlaying);
        if (isPlaying) {
            pause(false);
        }
        mMultiPlayer.startPushControl(cardId);
        executePlay(true);
    }

    /**
     * If something is playing it is stopped, then push control ends and the current track is
     * loaded again and played.
     */
    public void stopPushControl() {
        ELog.i();
        boolean isPlaying = isPlaying();
        ELog.d("isPlaying = " + isPlaying);
        if (isPlaying) {
            stop();
        }
        mMultiPlayer.stopPushControl();
        executePlay(true);
    }

    /**
     * The callback reason follows the player state after the change. The notification and session
     * are refreshed only while in the foreground.
     */
    public void onPushControlStateChanged() {
        ELog.i();
        boolean isPlaying = isPlaying();
        ELog.d("isPlaying = " + isPlaying);

        int reason = isPlaying ? CHANGED_FROM_PLAY : CHANGED_FROM_PAUSE;

        ELog.d("mIsForeground = " + mIsForeground);
        if (mIsForeground) {
            updateNotificationInfo(null);
            updateMediaSessionState(false);
        }

        sendPlaybackChangedCallback(reason);
    }


    /**
     * queuePosition is 1-based. Original position 0 is sent as 1, with the queue size. Shortcuts
     * follow the same track, and a null track disables them.
     */
    public void updateMetaData(TrackInfo trackInfo, Bitmap bitmap) {
        if (mMediaSessionManager == null) {
            ELog.d("mMediaSessionManager is null.");
            return;
        }

        int queueSize = mTrackListManager.size();
        int queuePosition = getOriginalPosition() + 1;
        mMediaSessionManager.updateMetaData(trackInfo, bitmap, queueSize, queuePosition);
        updateDynamicShortcuts(trackInfo);
    }

    /**
     * The art for the current mTrackInfo is loaded on an AsyncTask. If the executor rejects the
     * task, no art update happens.
     */
    public void updateAlbumArt(boolean isUpdateNotification) {
        ELog.d("isUpdateNotification = " + isUpdateNotification);
        try {
            AlbumArtAsyncTask albumArtAsyncTask = new AlbumArtAsyncTask(getApplicationContext(),
                    this, isUpdateNotification);
            albumArtAsyncTask.execute(mTrackInfo);
        } catch (RejectedExecutionException e) {
            ELog.w(e.toString());
            return;
        }
    }

    /**
     * Volume changes are ignored until the player is prepared.
     */
    public void setVolume(float volume) {
        if (mMultiPlayer == null) {
            ELog.d("mMultiPlayer is null.");
            return;
        }

        boolean isPrepared = mMultiPlayer.isPrepared();
        ELog.d("isPrepared = " + isPrepared);
        if (!isPrepared) {
            ELog.w("mMediaPlayer is not prepared.");
            return;
        }

        mMultiPlayer.setVolume(volume);
    }

    /**
     * The session is set to error first. A media server death only sends the error callback. For
     * types other than 900, a toast and the callback follow. For type 900, a toast is shown and
     * repeat() receives 'what' as the error code, which skips or resets by repeat mode.
     */
    public void onError(int what, int extra) {
        ELog.i("what = " + what + ", extra = " + extra);
        updateMediaSessionState(true);

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                ELog.w("MEDIA_ERROR_SERVER_DIED");
                sendErrorCallback(MediaPlayer.MEDIA_ERROR_SERVER_DIED);
                break;

            default:
                if (mPlayType != 900) {
                    // isNetworkConnect() runs first and may itself show a "network not available"
                    // toast for type 901 before the error toast.
                    if (isNetworkConnect() && extra == 9300) {
                        MusicUtils.showToast(getApplicationContext(),
                                getString(R.string.error_network_read));
                    } else {
                        MusicUtils.showToast(getApplicationContext(),
                                getString(R.string.sp_unknown_error_NORMAL));
                    }
                    sendErrorCallback(what);
                } else {
                    MusicUtils.showToast(getApplicationContext(),
                            getString(R.string.playback_failed));
                    repeat(what, true);
                }
                break;
        }
    }

    /**
     * For type 901 the network counts as connected when Wi-Fi or Wi-Fi Direct is up, and a toast
     * is shown otherwise. Other types ask CloudMusicUtils.
     */
    private boolean isNetworkConnect() {
        boolean isNetworkConnect = false;
        if (mPlayType == 901) {
            isNetworkConnect =
                    MusicUtils.isConnectedWifi(getApplicationContext(), false) ||
                            MusicUtils.sIsWifiP2pConnected;
            if (!isNetworkConnect) {
                MusicUtils.showToast(this, getString(R.string.sp_Network_not_available_NORMAL));
            }
        } else {
            isNetworkConnect = CloudMusicUtils.isNetworkConnect(getApplicationContext(), true);
        }
        return isNetworkConnect;
    }

    /**
     * Nothing is saved until loadConfiguration has run. For type 900, a normal save writes the
     * live queue, index and (if prepared) position, then drops the restore snapshot. A save with
     * isSaveRestoreData while a snapshot is pending writes the snapshot instead, so a queue not
     * yet restored survives teardown. Other types clear the stored queue. Repeat and shuffle are
     * always saved.
     */
    public void saveConfiguration(boolean isSaveRestoreData) {
        if (!mIsLoadConfiguration) {
            ELog.w("mIsLoadConfiguration = " + mIsLoadConfiguration);
            return;
        }

        ELog.d("isSaveRestoreData = " + isSaveRestoreData
                + ", mPlayType = " + mPlayType);

        if (mPlayType == 900) {
            boolean isEmpty = TextUtils.isEmpty(mQueueForRestore);
            ELog.d("isEmpty = " + isEmpty);
            if (!isSaveRestoreData || isEmpty) {
                List<TrackInfo> origignalList = mTrackListManager.getOriginalTrackList();
                PreferenceUtils.saveQueue(getApplicationContext(), origignalList);
                int trackPosition = mTrackListManager.getOriginalPosition();
                PreferenceUtils.saveTrackPosition(getApplicationContext(), trackPosition);
                if (mMultiPlayer != null) {
                    boolean isPrepared = mMultiPlayer.isPrepared();
                    ELog.d("isPrepared = " + isPrepared);
                    if (isPrepared) {
                        PreferenceUtils.savePlaybackPosition(getApplicationContext(),
                                mMultiPlayer.position());
                    }
                }
                clearRestoreQueue();
            } else {
                PreferenceUtils.saveRestoreQueue(getApplicationContext(), mQueueForRestore);
                PreferenceUtils.saveTrackPosition(getApplicationContext(),
                        mTrackPositionForRestore);
                PreferenceUtils.savePlaybackPosition(getApplicationContext(),
                        mPlaybackPositionForRestore);
            }
        } else {
            PreferenceUtils.clearQueue(getApplicationContext());
        }

        int repeatMode = mTrackListManager.getRepeatMode();
        PreferenceUtils.saveRepeat(getApplicationContext(), repeatMode);

        int shuffleMode = mTrackListManager.getShuffleMode();
        PreferenceUtils.saveShuffle(getApplicationContext(), shuffleMode);
    }

    /**
     * loadConfiguration restores the modes and the restore snapshot. If the snapshot text differs
     * from the text built from the saved queue, the saved queue is rewritten and its index and
     * position are zeroed. A non-empty saved queue is then opened without playing and without a
     * toast; onAsyncPrepared later seeks to the saved position.
     */
    public void loadConfiguration() {
        ELog.d();
        mIsLoadPlaybackInfo = true;
        mIsLoadConfiguration = true;

        int repeat = PreferenceUtils.loadRepeat(getApplicationContext());
        mTrackListManager.setRepeatMode(repeat);

        int shuffle = PreferenceUtils.loadShuffle(getApplicationContext());
        mTrackListManager.setShuffleMode(shuffle);

        mIsShowAlbumArtOnLockScreen =
                PreferenceUtils.loadShowAlbumArtOnLockScreen(getApplicationContext());
        mQueueForRestore = PreferenceUtils.loadTextQueue(getApplicationContext());
        mTrackPositionForRestore = PreferenceUtils.loadTrackPosition(getApplicationContext());
        mPlaybackPositionForRestore = PreferenceUtils.loadPlaybackPosition(getApplicationContext());

        ELog.d("mQueueForRestore = " + mQueueForRestore);
        ELog.d("mTrackPositionForRestore = " + mTrackPositionForRestore);
        ELog.d("mPlaybackPositionForRestore = " + mPlaybackPositionForRestore);

        List<TrackInfo> originalTrackList = PreferenceUtils.loadQueue(getApplicationContext());
        String realQueue = PreferenceUtils.getTextQueue(getApplicationContext(), originalTrackList);

        boolean isEmpty = TextUtils.isEmpty(mQueueForRestore);
        ELog.d("isEmpty = " + isEmpty);
        if (!isEmpty) {
            boolean isChanged = !mQueueForRestore.equals(realQueue);
            ELog.d("isChanged = " + isChanged);
            if (isChanged) {
                PreferenceUtils.saveQueue(getApplicationContext(), originalTrackList);
                PreferenceUtils.saveTrackPosition(getApplicationContext(), 0);
                PreferenceUtils.savePlaybackPosition(getApplicationContext(), 0);
            }
        }

        if (originalTrackList == null) {
            ELog.d("trackList is null.");
            // With no saved queue, the position-seek flag is cleared so a later unrelated prepare
            // does not seek.
            mIsLoadPlaybackInfo = false;
            return;
        }

        int trackListSize = originalTrackList.size();
        if (trackListSize <= 0) {
            ELog.d("trackList is empty.");
            mIsLoadPlaybackInfo = false;
            return;
        }

        // The index is read again after the possible reset above, so a changed queue opens at 0.
        int selectedTrackPosition = PreferenceUtils.loadTrackPosition(getApplicationContext());
        openTrack(originalTrackList, selectedTrackPosition, 900, false, 0);
        PhonecertHelper.loadPhonecertConfiguration(getApplicationContext());
    }

    /**
     * onDestroy tears down receivers first so teardown is visible to other callbacks, then clears
     * caches and notifies the sync job and listeners. saveConfiguration(true) runs before
     * mMultiPlayer.release(), because saving reads the player position. The worker threads quit
     * last.
     */
    public void onDestroy() {
        super.onDestroy();
        ELog.i();
        clearReceiver();

        if (mSmartCoverManager != null) {
            mSmartCoverManager.unRegisterCallback(mSmartCoverCallback);
        }

        AlbumartUtils.clearPlayerArtworkCache();
        MusicUtils.isTActionInstalled(getApplicationContext());

        Intent taskIntent = new Intent(getApplicationContext(), MusicDatabaseSyncJobService.class);
        taskIntent.putExtra("cmd", 3);
        startService(taskIntent);

        sendBroadcast(new Intent(MusicUtils.SERVICE_DISCONNECTED));

        if (CloudHubManager.checkCloudHubFramework(this) == true) {
            CloudHubClientFactory.destroyScheduler();
        }

        AudioEffectUtils.releaseAudioEffectInstance();
        saveConfiguration(true);
        mMultiPlayer.release();
        deleteNotificationChannel();

        if (mMusicWidgetUpdater != null) {
            mMusicWidgetUpdater.quit();
        }

        if (mPlayerAsyncWorker != null) {
            mPlayerAsyncWorker.quit();
        }
    }

    /**
     * The original, unshuffled list goes to the media session only when it is non-empty. Listeners
     * are notified either way.
     */
    private void queueChanged() {
        ELog.i();
        List<TrackInfo> trackListToMediaSession = mTrackListManager.getOriginalTrackList();
        if (!(trackListToMediaSession == null)) {
            if (!trackListToMediaSession.isEmpty()) {
                mMediaSessionManager.setQueue(trackListToMediaSession);
            }
        }

        sendQueueChangedCallback();
    }

    @Override
    public void releaseGapless() {
        mMultiPlayer.releaseGapless();
    }

    @Override
    public void setAudioFocusState(int focusState) {
        ELog.d("focusChange = " + focusState);
        mMultiPlayer.setAudioFocusState(focusState);
    }

    @Override
    public void setNeedToPlayWhenAudioFocusGain(boolean isNeedToPlay) {
        ELog.d("needToPlayWhenAudioFocusGain = " + isNeedToPlay);
        mIsNeedToPlayWhenAudioFocusGain = isNeedToPlay;
    }

    @Override
    public boolean isNeedToPlayWhenAudioFocusGain() {
        ELog.d("need to play when audio focus gain - " + mIsNeedToPlayWhenAudioFocusGain);
        return mIsNeedToPlayWhenAudioFocusGain;
    }

    @Override
    public void cancelSessionEvent() {
        mMediaSessionManager.cancelSessionEvent();
    }

    @Override
    public void onReceiveWaveFrom(byte[] waveform) {
        ELog.d();
        sendWaveFormCallback(waveform);
    }

    @Override
    public void onReceiveFFT(byte[] fft) {
        ELog.d();
        sendFFTCallback(fft);
    }

    @Override
    public void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) {
        ELog.d();
        sendEnergyCallback(curEnergy, avgEnergy, deviation);
    }

    public boolean isShowAlbumArtOnLockScreen() {
        return mIsShowAlbumArtOnLockScreen;
    }

    /**
     * register() is called on each request; the list is created on the first one.
     */
    public void registerServiceCallback(IMediaPlaybackServiceCallback callback) {
        ELog.d();
        if (mServiceCallbackList == null) {
            mServiceCallbackList = new RemoteCallbackList<>();
        }

        mServiceCallbackList.register(callback);
    }

    public void unregisterServiceCallback(IMediaPlaybackServiceCallback callback) {
        ELog.d();
        if (callback == null) {
            ELog.w("callback is null.");
            return;
        }

        if (mServiceCallbackList == null) {
            ELog.w("mServiceCallbackList is null.");
            return;
        }

        mServiceCallbackList.unregister(callback);
    }

    public void registerVisualizerCallback(IMediaVisualizerCallback callback) {
        ELog.d();
        if (mVisualizerCallbackList == null) {
            mVisualizerCallbackList = new RemoteCallbackList<>();
        }

        mVisualizerCallbackList.register(callback);
    }

    public void unregisterVisualizerCallback(IMediaVisualizerCallback callback) {
        ELog.d();
        if (callback == null) {
            ELog.w("callback is null.");
            return;
        }

        if (mVisualizerCallbackList == null) {
            ELog.w("mVisualizerCallbackList is null.");
            return;
        }

        mVisualizerCallbackList.unregister(callback);
    }

    /**
     * The widget is refreshed even with no listeners. Off the main thread, the reason is reposted
     * through mCallbackHandler and the method returns. On the main thread, the callbacks are
     * called from last to first. The first exception ends the loop, and a DeadObjectException also
     * unregisters the callback that threw.
     */
    private void sendPlaybackChangedCallback(int reason) {
        ELog.i("reason = " + reason);
        if (mServiceCallbackList == null) {
            ELog.d("mServiceCallbackList is null.");
            if (mMusicWidgetUpdater != null) {
                mMusicWidgetUpdater.requestViewUpdate();
            }
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            Message msgToHandler = new Message();
            msgToHandler.what = PLAYBACK_CHNAGED;
            msgToHandler.obj = reason;
            mCallbackHandler.sendMessage(msgToHandler);
            return;
        }

        if (mMusicWidgetUpdater != null) {
            mMusicWidgetUpdater.requestViewUpdate();
        }

        IMediaPlaybackServiceCallback callback = null;
        int count = -1;

        try {
            count = mServiceCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mServiceCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onPlaybackChanged(reason);
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterServiceCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            // count stays -1 unless beginBroadcast returned, so finishBroadcast is paired only
            // with a broadcast that actually began.
            if (count >= 0) {
                try {
                    mServiceCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * This uses the same main-thread reposting and broadcast pattern as
     * sendPlaybackChangedCallback, but the widget is not refreshed here.
     */
    private void sendQueueChangedCallback() {
        if (mServiceCallbackList == null) {
            ELog.d("mServiceCallbackList is null.");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            mCallbackHandler.sendEmptyMessage(QUEUE_CHNAGED);
            return;
        }

        IMediaPlaybackServiceCallback callback = null;
        int count = -1;

        try {
            count = mServiceCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mServiceCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onQueueChanged();
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterServiceCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (count >= 0) {
                try {
                    mServiceCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * The error code travels in msg.obj as a boxed Integer when reposted. Broadcast and failure
     * handling match the other senders.
     */
    private synchronized void sendErrorCallback(int errorMessage) {
        if (mServiceCallbackList == null) {
            ELog.d("mServiceCallbackList is null.");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            Message msgToHandler = new Message();
            msgToHandler.what = ERROR_CHNAGED;
            msgToHandler.obj = errorMessage;
            mCallbackHandler.sendMessage(msgToHandler);
            return;
        }

        IMediaPlaybackServiceCallback callback = null;
        int count = -1;

        try {
            count = mServiceCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mServiceCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterServiceCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (count >= 0) {
                try {
                    mServiceCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * The waveform array is passed by reference to the handler when reposted, so later writes to
     * the same array by the caller would be seen.
     */
    private synchronized void sendWaveFormCallback(byte[] waveform) {
        if (mVisualizerCallbackList == null) {
            ELog.d("mVisualizerCallbackList is null.");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            Message msgToHandler = new Message();
            msgToHandler.what = VISUALIZER_WAVEFORM_CHANGED;
            msgToHandler.obj = waveform;
            mCallbackHandler.sendMessage(msgToHandler);
            return;
        }

        IMediaVisualizerCallback callback = null;
        int count = -1;

        try {
            count = mVisualizerCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mVisualizerCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onReceiveWaveForm(waveform);
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterVisualizerCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (count >= 0) {
                try {
                    mVisualizerCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * This uses the same pattern for FFT data, which is reposted as VISUALIZER_FFT_CHANGED.
     */
    private synchronized void sendFFTCallback(byte[] fft) {
        if (mVisualizerCallbackList == null) {
            ELog.d("mVisualizerCallbackList is null.");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            Message msgToHandler = new Message();
            msgToHandler.what = VISUALIZER_FFT_CHANGED;
            msgToHandler.obj = fft;
            mCallbackHandler.sendMessage(msgToHandler);
            return;
        }

        IMediaVisualizerCallback callback = null;
        int count = -1;

        try {
            count = mVisualizerCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mVisualizerCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onReceiveFFT(fft);
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterVisualizerCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (count >= 0) {
                try {
                    mVisualizerCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * On the main thread the full long energy values go to callbacks. Only the reposted path
     * narrows them.
     */
    private synchronized void sendEnergyCallback(long curEnergy, long avgEnergy, float deviation) {
        if (mVisualizerCallbackList == null) {
            ELog.d("mVisualizerCallbackList is null.");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            ELog.d("This thread is not original thread.");
            Message msgToHandler = new Message();
            msgToHandler.what = VISUALIZER_ENERGY_CHANGED;
            // curEnergy and avgEnergy are narrowed to int to fit Message args, so values beyond the
            // int range are truncated.
            msgToHandler.arg1 = (int) curEnergy;
            msgToHandler.arg2 = (int) avgEnergy;
            msgToHandler.obj = deviation;
            mCallbackHandler.sendMessage(msgToHandler);
            return;
        }

        IMediaVisualizerCallback callback = null;
        int count = -1;

        try {
            count = mVisualizerCallbackList.beginBroadcast();
            ELog.d("count : " + count);

            for (int i = count - 1; i >= 0; i--) {
                callback = mVisualizerCallbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onReceiveEnergy(curEnergy, avgEnergy, deviation);
                }
            }
        } catch (DeadObjectException e) {
            ELog.e(e.toString());
            unregisterVisualizerCallback(callback);
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (count >= 0) {
                try {
                    mVisualizerCallbackList.finishBroadcast();
                } catch (Exception e) {
                    ELog.e(e.toString());
                }
            }
        }
    }

    /**
     * This returns false when phonecert is unsupported, or when a non-zero mode is unavailable, in
     * which case the reason is shown as a toast. A non-zero mode also broadcasts
     * FLASH_LIGHT_START. Mode 0 skips both checks and the broadcast.
     */
    @Override
    public boolean setPhonecertMode(int mode) {
        if (!PhonecertHelper.isPhonecertSupported(this)) {
            ELog.e("This device not suppport phonecert.");
            return false;
        }

        if (mode != 0) {
            String message = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                    getApplicationContext(), mode);

            if (message != null) {
                MusicUtils.showToast(getApplicationContext(), message);
                return false;
            }
        }

        mMultiPlayer.setPhonecertMode(mode);

        if (mode != 0) {
            sendBroadcast(new Intent("com.lge.music.intent.action.FLASH_LIGHT_START"));
        }

        sendPlaybackChangedCallback(CHANGED_FROM_PHONECERT);

        return true;
    }

    /**
     * This returns 0 before the player exists.
     */
    @Override
    public int getPhonecertMode() {
        if (mMultiPlayer == null) {
            ELog.w("mMultiPlayer is null.");
            return 0;
        }

        return mMultiPlayer.getPhonecertMode();
    }

    public void notifyPhonecertSettingChanged(int phonecertType, boolean isOn) {
        mMultiPlayer.notifyPhonecertSettingChanged(phonecertType, isOn);
        sendPlaybackChangedCallback(CHANGED_FROM_PHONECERT);
    }

    public void startTimeLimitter(boolean isBatteryReason) {
        mMultiPlayer.startTimeLimitter(isBatteryReason);
    }

    public void endTimeLimitter() {
        mMultiPlayer.endTimeLimitter();
    }

    public void notifyShowAlbumArtOnLockScreen(boolean isShowAlbumArtOnLocScreen) {
        ELog.i("isShowAlbumArtOnLocScreen = " + isShowAlbumArtOnLocScreen);
        mIsShowAlbumArtOnLockScreen = isShowAlbumArtOnLocScreen;
        updateAlbumArt(false);
        PreferenceUtils.saveShowAlbumArtOnLockScreen(getApplicationContext(),
                mIsShowAlbumArtOnLockScreen);
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    /**
     * The channel is deleted and recreated so it picks up the current name string. Deleting a
     * channel removes its notifications, so if one of ours was showing it is rebuilt.
     */
    public void updateNotificationChannel() {
        StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
        boolean needToUpdate = false;
        for (StatusBarNotification notification : notifications) {
            if (notification.getNotification().getChannelId()
                    .equals("LGMusic_Notification_Channel_Id")) {
                needToUpdate = true;
                break;
            }
        }

        deleteNotificationChannel();
        registerNotificationChannel();

        ELog.d("needToUpdate = " + needToUpdate);
        if (needToUpdate) {
            updateNotificationInfo(null);
        }
    }

    /**
     * Prepared events are moved onto the worker thread, so MultiPlayer.onPrepared runs there in
     * order with the data-source loads.
     */
    @Override
    public void sendOnPreparedMessage() {
        ELog.i("message.what = " + PREPARED_ASYNC_ID);
        Message messageToAsync = new Message();
        messageToAsync.what = PREPARED_ASYNC_ID;
        messageToAsync.arg1 = PLAYER_ON_PREPARED;
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * The gapless MediaPlayer travels in obj and the async flag in arg2 as 1 or 0.
     */
    @Override
    public void sendOnPreparedGaplessMessage(MediaPlayer mediaPlayer, boolean isAsync) {
        ELog.i("message.what = " + PREPARED_ASYNC_ID + ", isAsync = " + isAsync);
        Message messageToAsync = new Message();
        messageToAsync.what = PREPARED_ASYNC_ID;
        messageToAsync.obj = mediaPlayer;
        messageToAsync.arg1 = PLAYER_ON_PREPARED_GAPLESS;
        messageToAsync.arg2 = isAsync ? 1 : 0;
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * Any older pending save is dropped, so only the newest index is written when skips come
     * quickly.
     */
    public void sendOnSaveTrackPositionMessage(int trackPosition) {
        ELog.i("message.what = " + SAVE_TRACK_POSITION_ASYNC_ID);
        Message messageToAsync = new Message();
        messageToAsync.what = SAVE_TRACK_POSITION_ASYNC_ID;
        messageToAsync.arg1 = trackPosition;
        mPlayerAsyncHandler.removeMessages(SAVE_TRACK_POSITION_ASYNC_ID);
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * The same collapsing keeps one pending position write. The boxed Long is unboxed on the
     * worker.
     */
    public void sendOnSavePlaybackPositionMessage(Long playbackPosition) {
        ELog.i("message.what = " + SAVE_PLAYBACK_POSITION_ASYNC_ID);
        Message messageToAsync = new Message();
        messageToAsync.what = SAVE_PLAYBACK_POSITION_ASYNC_ID;
        messageToAsync.obj = playbackPosition;
        mPlayerAsyncHandler.removeMessages(SAVE_PLAYBACK_POSITION_ASYNC_ID);
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * Play-count updates are not collapsed, so each call counts one play.
     */
    public void sendOnUpdateMediaDBMessage(Long audioId) {
        ELog.i("message.what = " + UPDATE_MEDIA_DB_ASYNC_ID);
        Message messageToAsync = new Message();
        messageToAsync.what = UPDATE_MEDIA_DB_ASYNC_ID;
        messageToAsync.obj = audioId;
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * The params go in obj and replace any pending params message. The worker applies them and
     * logs any failure.
     */
    public void sendOnSetPlaybackParamMessage(Object playbackParams) {
        ELog.i("message.what = " + SET_PLAYBACK_PARAM_ASYNC_ID);
        Message messageToAsync = new Message();
        messageToAsync.what = SET_PLAYBACK_PARAM_ASYNC_ID;
        messageToAsync.obj = playbackParams;
        mPlayerAsyncHandler.removeMessages(SET_PLAYBACK_PARAM_ASYNC_ID);
        mPlayerAsyncHandler.sendMessage(messageToAsync);
    }

    /**
     * One ServiceStub is created per service instance, and onBind hands it to every client.
     */
    private final IBinder mBinder = new ServiceStub(this);

    /**
     * This handler runs on the PlayerAsyncWorker thread. Player preparation, data-source loads and
     * preference or database writes therefore stay off the main thread.
     */
    public class PlayerAsyncHandler extends Handler {

        public PlayerAsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            ELog.d("msg.what = " + what);
            switch (what) {
                case PREPARED_ASYNC_ID:
                    int playerMsg = msg.arg1;
                    if (playerMsg == PLAYER_ON_PREPARED) {
                        mMultiPlayer.onPrepared();
                    } else {
                        MediaPlayer mediaPlayer = (MediaPlayer) msg.obj;
                        boolean isAsync = msg.arg2 != 0;

                        mMultiPlayer.onPreparedGapless(mediaPlayer, isAsync);
                    }
                    break;

                case SAVE_TRACK_POSITION_ASYNC_ID:
                    int position = msg.arg1;
                    PreferenceUtils.saveTrackPosition(getApplicationContext(), position);
                    break;

                case SAVE_PLAYBACK_POSITION_ASYNC_ID:
                    Long playbackPosition = (Long) msg.obj;
                    PreferenceUtils.savePlaybackPosition(getApplicationContext(),
                            playbackPosition);
                    break;

                case UPDATE_MEDIA_DB_ASYNC_ID:
                    Long audioId = (Long) msg.obj;
                    PlaylistUtils.updateMostPlayed(getApplicationContext(), audioId);
                    PlaylistUtils.updateRecentlyPlayed(getApplicationContext(), audioId);
                    break;

                case SET_PLAYBACK_PARAM_ASYNC_ID:
                    PlaybackParams playbackParams = (PlaybackParams) msg.obj;
                    try {
                        mMultiPlayer.setPlaybackParams(playbackParams);
                    } catch (Exception e) {
                        ELog.e(e.toString());
                    }
                    break;

                // Any result from setDataSourceAsync other than -1 is treated as a failure. Types
                // other than 900 then stop here. Example: FILE_NOT_FOUND_ERROR with arg2
                // PLAYBACK_FAILED_ERROR shows the "no file" toast. With arg2 0 the result becomes
                // 0, so handleError shows nothing and just calls repeat.
                case EXECUTE_PLAY_ASYNC_ID:
                    TrackInfo trackInfo = (TrackInfo) msg.obj;
                    boolean isShouldBePlay = (msg.arg1 == 0) ? false : true;
                    int errorMessage = msg.arg2;

                    int setDataSourceResult = mMultiPlayer
                            .setDataSourceAsync(trackInfo, isShouldBePlay);

                    if (setDataSourceResult != -1) {
                        if (mPlayType != 900) {
                            ELog.d("mPlayType = " + mPlayType);
                            return;
                        }

                        // Without a requested error message, no error is shown.
                        if (errorMessage <= 0) {
                            setDataSourceResult = errorMessage;
                        }
                        handleError(isShouldBePlay, setDataSourceResult);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Binder handed out by onBind. It holds the service weakly so that a client keeping the binder
     * does not keep a destroyed service alive.
     */
    static class ServiceStub extends IMediaPlaybackService.Stub {
        /**
         * Each stub method forwards to the service obtained through get() on this reference.
         */
        java.lang.ref.WeakReference<MediaPlaybackService> mService;

        ServiceStub(MediaPlaybackService service) {
            mService = new java.lang.ref.WeakReference<MediaPlaybackService>(service);
        }

        @Override
        public void registerServiceCallback(IMediaPlaybackServiceCallback callback) {
            mService.get().registerServiceCallback(callback);
        }

        @Override
        public void unregisterServiceCallback(IMediaPlaybackServiceCallback callback) {
            mService.get().unregisterServiceCallback(callback);
        }

        @Override
        public void registerVisualizerCallback(IMediaVisualizerCallback callback) {
            mService.get().registerVisualizerCallback(callback);
        }

        @Override
        public void unregisterVisualizerCallback(IMediaVisualizerCallback callback) {
            mService.get().unregisterVisualizerCallback(callback);
        }

        @Override
        public void playTrack(List<TrackInfo> playList, int trackPosition, int playType) {
            mService.get().playTrack(playList, trackPosition, playType);
        }

        @Override
        public void addAndPlayTrack(TrackInfo trackInfo, int playType) {
            mService.get().addAndPlayTrack(trackInfo, playType);
        }

        @Override
        public void addAndPlayTracks(List<TrackInfo> trackList, int position, int playType) {
            mService.get().addAndPlayTracks(trackList, position, playType);
        }

        @Override
        public boolean addTracks(List<TrackInfo> trackList) {
            return mService.get().addTracks(trackList);
        }

        @Override
        public boolean removeTrack(TrackInfo trackInfo) {
            return mService.get().removeTrack(trackInfo);
        }

        @Override
        public int removeTracks(List<TrackInfo> trackList) {
            return mService.get().removeTracks(trackList);
        }

        @Override
        public void moveTrack(int from, int to) {
            mService.get().moveTrack(from, to);
        }

        @Override
        public void moveTrackPosition(int trackPosition, boolean isShuffle, boolean isShouldBePlay) {
            mService.get().moveTrackPosition(trackPosition, isShuffle, isShouldBePlay);
        }

        @Override
        public void setQueueFromAvrcp(List<TrackInfo> trackList) {
            mService.get().setQueueFromAvrcp(trackList);
        }

        @Override
        public void play() {
            mService.get().play();
        }

        @Override
        public void pause(boolean isForcePause) {
            mService.get().pause(isForcePause);
        }

        @Override
        public void stop() {
            mService.get().stop();
        }

        @Override
        public long seek(long whereto) {
            return mService.get().seek(whereto);
        }

        // Clients skip like the notification buttons do: next/prev load after DELAY_INTERVAL and
        // keep playing if the service was playing; the immediately* variants load at once.
        @Override
        public TrackInfo next() {
            return mService.get().next(false, false);
        }

        @Override
        public TrackInfo prev() {
            return mService.get().prev(false);
        }

        @Override
        public void immediatelyNext() {
            mService.get().next(true, false);
        }

        @Override
        public void immediatelyPrev() {
            mService.get().prev(true);
        }

        @Override
        public TrackInfo current() {
            return mService.get().current();
        }

        @Override
        public TrackInfo getNextTrackInfo() {
            return mService.get().getNextTrackInfo();
        }

        @Override
        public TrackInfo getPrevTrackInfo() {
            return mService.get().getPrevTrackInfo();
        }

        @Override
        public List<TrackInfo> getTrackList() {
            return mService.get().getTrackList();
        }

        @Override
        public List<TrackInfo> getOriginalList() {
            return mService.get().getOriginalList();
        }

        @Override
        public int getTrackListSize() {
            return mService.get().getTrackListSize();
        }

        @Override
        public int getTrackPosition() {
            return mService.get().getTrackPosition();
        }

        @Override
        public int getOriginalPosition() {
            return mService.get().getOriginalPosition();
        }

        @Override
        public long position() {
            return mService.get().position();
        }

        @Override
        public long duration() {
            return mService.get().duration();
        }

        @Override
        public long getSecondaryPosition() {
            return mService.get().getSecondaryPosition();
        }

        @Override
        public long getAudioId() {
            return mService.get().getAudioId();
        }

        @Override
        public long getAlbumId() {
            return mService.get().getAlbumId();
        }

        @Override
        public long getArtistId() {
            return mService.get().getArtistId();
        }

        @Override
        public String getPath() {
            return mService.get().getPath();
        }

        @Override
        public String getTrackName() {
            return mService.get().getTrackName();
        }

        @Override
        public String getArtistName() {
            return mService.get().getArtistName();
        }

        @Override
        public boolean isPlaying() {
            return mService.get().isPlaying();
        }

        @Override
        public boolean isPreparing() {
            return mService.get().isPreparing();
        }

        @Override
        public boolean isHifiFilePlaying() {
            return mService.get().isHifiFilePlaying();
        }

        @Override
        public int getPlayType() {
            return mService.get().getPlayType();
        }

        @Override
        public int getShuffleMode() {
            return mService.get().getShuffleMode();
        }

        @Override
        public void setShuffleMode(int shuffleMode) {
            mService.get().setShuffleMode(shuffleMode);
        }

        @Override
        public int getRepeatMode() {
            return mService.get().getRepeatMode();
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            mService.get().setRepeatMode(repeatMode);
        }

        @Override
        public boolean getFavoriteValue() {
            return mService.get().getFavoriteValue();
        }

        @Override
        public void setFavoriteValue() {
            mService.get().setFavoriteValue();
        }

        @Override
        public void notifyFavoriteValueChanged() {
            mService.get().notifyFavoriteValueChanged();
        }

        @Override
        public void setAudioEffect(int audioEffectMode) {
            mService.get().setAudioEffect(audioEffectMode);
        }

        @Override
        public void setCustomEQ(int band, int gain) {
            mService.get().setCustomEQ(band, gain);
        }

        @Override
        public void setPlaybackSpeed(float speed) {
            mService.get().setPlaybackSpeed(speed);
        }

        @Override
        public void setPitch(float pitch) {
            mService.get().setPitch(pitch);
        }

        @Override
        public boolean setPhonecertMode(int mode) {
            return mService.get().setPhonecertMode(mode);
        }

        @Override
        public int getPhonecertMode() {
            return mService.get().getPhonecertMode();
        }

        @Override
        public void notifyPhonecertSettingChanged(int phonecertType, boolean isOn) {
            mService.get().notifyPhonecertSettingChanged(phonecertType, isOn);
        }

        @Override
        public void startTimeLimitter(boolean isBatteryReason) {
            mService.get().startTimeLimitter(isBatteryReason);
        }

        @Override
        public boolean isPushControlActive() {
            return mService.get().isPushControlActive();
        }

        @Override
        public int getPushControlStatus() {
            return mService.get().getPushControlStatus();
        }

        @Override
        public String getPushControlCardId() {
            return mService.get().getPushControlCardId();
        }

        @Override
        public void getPushControlMute() {
            mService.get().getPushControlMute();
        }

        @Override
        public void setPushControlMute(boolean isMute) {
            mService.get().setPushControlMute(isMute);
        }

        @Override
        public void setPushControlVolume(int volLevel) {
            mService.get().setPushControlVolume(volLevel);
        }

        @Override
        public void pushControlVolumeUp() {
            mService.get().pushControlVolumeUp();
        }

        @Override
        public void pushControlVolumeDown() {
            mService.get().pushControlVolumeDown();
        }

        @Override
        public void startPushControl(String cardId) {
            mService.get().startPushControl(cardId);
        }

        @Override
        public void stopPushControl() {
            mService.get().stopPushControl();
        }

        @Override
        public MediaSession.Token getMediaSessionToken() {
            return mService.get().getMediaSessionToken();
        }
    }
}
