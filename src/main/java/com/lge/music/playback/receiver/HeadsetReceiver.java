package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * A headset, Bluetooth or HDMI output came or went: the audio effect is set again for the output
 * the sound now goes to.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public HeadsetReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d("action = " + intent.getAction());
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        ELog.d("isFinishing = " + isFinishing);
        if (isFinishing) {
            return;
        }

        int audioOutPath = MusicUtils.getAudioPath(context);
        ELog.d("audioOutPath = " + audioOutPath);
        mIMediaPlaybackServiceController.setAudioOutPath(audioOutPath);
    }
}
