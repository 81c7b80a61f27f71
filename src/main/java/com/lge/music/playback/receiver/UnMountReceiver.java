/*
 * Handles media-eject and media-scanner-finished broadcasts for the playback service controller
 * given at construction. Broadcasts are ignored while the service is finishing or the user is not
 * in the foreground. On eject, it asks CursorUtils.isExist whether the current and next tracks
 * still exist for the current play type. It resets the controller or releases gapless playback
 * when they don't, refreshes the track list against the ejected path, and disables dynamic
 * shortcuts if the queue ends up empty. On scanner finished, it restores the queue only when the
 * controller reports that a restore is pending.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lge.music.appshortcut.MusicShortcutManager;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class UnMountReceiver extends BroadcastReceiver {

    /**
     * Every decision below reads from or writes to this controller, and it is set once at
     * construction.
     */
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public UnMountReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();

        // Both checks run before any state is touched, so a finishing service or a background user
        // leaves the scanner state and the queue unchanged.
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        final boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
        ELog.d("isFinishing = " + isFinishing + " / isForegroundUser = " + isForegroundUser);
        if ( isFinishing || !isForegroundUser ) {
            ELog.e();
            return;
        }

        // Runs for any action that passes the guard above, including actions that neither branch
        // below handles.
        MusicUtils.resetMediaScannerState();


        String action = intent.getAction();
        String data = intent.getDataString();
        String storagePath = null;
        if ( ! TextUtils.isEmpty(data) ) {
            storagePath = Uri.parse(data).getPath();
        }
        ELog.d("action = " + action);
        ELog.d("data = " + data);
        ELog.d("storagePath = " + storagePath);
        if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            ELog.i("External Storage is Ejected.");

            // When the current track is missing, checkExistCurrentTrack has already reset the
            // controller, so the refresh below only runs while a valid current track remains.
            boolean isExistCurrentTrack = checkExistCurrentTrack(context);
            ELog.d("isExistCurrentTrack = " + isExistCurrentTrack);
            if ( isExistCurrentTrack ) {
                // Called for its side effect: a missing next track releases gapless playback
                // before the list is refreshed.
                boolean isExistNextTrack = checkExistNextTrack(context);
                ELog.d("isExistNextTrack = " + isExistNextTrack);

                mIMediaPlaybackServiceController.refreshTrackList(storagePath);
            }

            // Read after any reset or refresh, so the size reflects the queue that is left after
            // the eject.
            final int trackListSize = mIMediaPlaybackServiceController.getTrackSize();
            ELog.d("trackListSize = " + trackListSize);
            if (trackListSize <= 0) {
                // Dynamic app shortcuts exist only above API 24, hence the check before touching
                // them.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    MusicShortcutManager musicShortcutManager = new MusicShortcutManager(context);
                    musicShortcutManager.disableDynamicShortcuts();
                }
            }
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            ELog.i("[MOUNT] Media Scanner Finished.");

            // Without a pending restore, this broadcast does nothing beyond the scanner-state
            // reset above.
            boolean isNeedToRestoreQueue = mIMediaPlaybackServiceController.isNeedToRestoreQueue();
            ELog.d("isNeedToRestoreQueue = " + isNeedToRestoreQueue);
            if ( !isNeedToRestoreQueue ) {
                ELog.d("It is not need to update queue.");
                return;
            }

            mIMediaPlaybackServiceController.restoreTrack();
        }
    }

    /**
     * Check if the current track is valid track or not.
     */
    private boolean checkExistCurrentTrack(Context context) {

        // Returns true only when a current track exists and its audio id is found for the current
        // play type. In both failure cases the controller is reset before returning false, so
        // callers receive an already-cleared state.
        TrackInfo trackInfo = mIMediaPlaybackServiceController.current();
        if ( trackInfo == null ) {
            ELog.w("prevTrackInfo is null.");
            mIMediaPlaybackServiceController.reset();
            return false;
        }

        final long audioId = trackInfo.getAudioId();
        final boolean isExist = CursorUtils.isExist(context, mIMediaPlaybackServiceController.getPlayType(), audioId);
        ELog.d("isExist = " + isExist);
        // If the current track is invalid.....
        if ( !isExist ) {
            mIMediaPlaybackServiceController.reset();
            return false;
        }

        return true;
    }

    /**
     * Check if the next track is valid; release gapless if not.
     */
    private boolean checkExistNextTrack(Context context) {

        // Unlike the current-track check, a missing or invalid next track only releases gapless
        // playback and leaves the current track playing.
        TrackInfo nextTrackInfo = mIMediaPlaybackServiceController.getNextTrackInfo();
        if ( nextTrackInfo == null ) {
            ELog.w("nextTrackInfo is null.");
            mIMediaPlaybackServiceController.releaseGapless();
            return false;
        }

        final long audioId = nextTrackInfo.getAudioId();
        final boolean isExist = CursorUtils.isExist(context, mIMediaPlaybackServiceController.getPlayType(), audioId);
        ELog.d("isExist = " + isExist);
        // If the next track is invalid.....
        if ( !isExist ) {
            mIMediaPlaybackServiceController.releaseGapless();
            return false;
        }

        return true;
    }
}
