/*
 * Reacts to accessory cover events for the playback service after the shared finishing and
 * foreground-user guard. Only a closed cover during playback, on a device where the cover app is
 * supported, triggers the delayed cover update.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * The cover was closed (state 1) while music plays: on a device with the cover app, the music
 * screen for the cover window is shown.
 */
public class CoverIntentReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public CoverIntentReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        final boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
        ELog.d("isFinishing = " + isFinishing + " / isForegroundUser = " + isForegroundUser);
        if (isFinishing || !isForegroundUser) {
            return;
        }

        // Every other action is ignored.
        if (!"com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(intent.getAction())) {
            return;
        }

        int coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
        ELog.d("coverState = " + coverState);
        // A missing state extra defaults to 0, so an event without a state is never treated as a
        // closed cover. Both service checks run only when the state is 1.
        if (coverState == 1 && mIMediaPlaybackServiceController.isPlaying()
                && MusicUtils.isAKACoverSupported(context)) {
            mIMediaPlaybackServiceController.delayedCoverUpdate();
        }
    }
}
