/*
 * Handles broadcasts for the playback service controller and ignores them while the service is
 * finishing or runs for a background user. It answers play status requests with duration, position
 * and playing state. It also converts Bluetooth repeat and shuffle values to the service's
 * zero-based modes.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * Answers the Bluetooth play status request and takes over repeat and shuffle modes changed on a
 * Bluetooth device. Bluetooth counts the modes from 1, as the service sends them (mode + 1).
 */
public class A2DPReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public A2DPReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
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

        String action = intent.getAction();
        ELog.d("action = " + action);
        // The response captures the service state at the moment the request arrives.
        if ("com.android.music.playstatusrequest".equals(action)) {
            Intent response = new Intent("com.android.music.playstatusresponse");
            response.putExtra("duration", mIMediaPlaybackServiceController.duration());
            response.putExtra("position", mIMediaPlaybackServiceController.position());
            response.putExtra("playing", mIMediaPlaybackServiceController.isPlaying());
            context.sendBroadcast(response);
        } else if ("com.lge.bluetooth.action.REPEAT_VALUE_CHANGED".equals(action)) {
            // 1 off, 2 one, 3 all
            int repeatMode = intent.getIntExtra("repeat", 0) - 1;
            ELog.d("repeatMode = " + repeatMode);
            // Example: repeat 3 becomes 2. A missing extra gives -1, which the range check
            // rejects. A value equal to the current mode is skipped.
            if (repeatMode >= 0 && repeatMode <= 2
                    && repeatMode != mIMediaPlaybackServiceController.getRepeatMode()) {
                mIMediaPlaybackServiceController.setRepeatMode(repeatMode);
            }
        } else if ("com.lge.bluetooth.action.SHUFFLE_VALUE_CHANGED".equals(action)) {
            // 1 off, 2 on
            int shuffleMode = intent.getIntExtra("shuffle", 0) - 1;
            ELog.d("shuffleMode = " + shuffleMode);
            // Example: shuffle 2 becomes 1, and a missing extra (-1) is ignored. Unlike repeat,
            // there is no comparison with the current mode.
            if (shuffleMode == 0 || shuffleMode == 1) {
                mIMediaPlaybackServiceController.setShuffleMode(shuffleMode);
            }
        }
    }
}
