/*
 * Stops playback when the lock screen sends its child-mode broadcast. It first checks the service
 * state through the controller given at construction. It then clears the resume-on-focus flag,
 * pauses, and drops the foreground state, in that order.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * The kids home starts on the lock screen: the music stops and its notification goes, as when
 * the notification is closed.
 */
public class GuestModeReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public GuestModeReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        final boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
        ELog.d("isFinishing = " + isFinishing + " / isForegroundUser = " + isForegroundUser);
        // Nothing is done while the service is finishing, or while it belongs to a user who is not
        // in the foreground.
        if (isFinishing || !isForegroundUser) {
            return;
        }

        String action = intent.getAction();
        ELog.d("action = " + action);
        if ("com.lge.lockscreen.intent.action.START_KIDSHOME".equals(action)) {
            // Cleared first so that a later audio focus gain does not undo the pause.
            mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);
            mIMediaPlaybackServiceController.pause(false);
            mIMediaPlaybackServiceController.setStopForeground(true);
        }
    }
}
