package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * Folder phones: the home screen's "stop music" stops the music and removes its notification.
 * Before the framework kills the app on top, the queue is saved if that app is this one, and
 * when the end key did it while music plays, the end popup lets the user stop or keep the music.
 */
public class FolderIntentReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public FolderIntentReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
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
        if ("com.lge.android.intent.action.STOP_MUSIC".equals(action)) {
            mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);
            mIMediaPlaybackServiceController.pause(false);
            mIMediaPlaybackServiceController.setStopForeground(true);
        } else if ("com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK".equals(action)) {
            String topPackage = intent.getStringExtra("com.lge.intent.extra.topPkgName");
            boolean isEndKey = intent.getBooleanExtra("com.lge.intent.extra.isEndKey", false);
            ELog.d("topPackage = " + topPackage + " / isEndKey = " + isEndKey);
            if (!context.getPackageName().equals(topPackage)) {
                return;
            }
            mIMediaPlaybackServiceController.saveConfiguration(true);
            if (isEndKey && mIMediaPlaybackServiceController.isPlaying()) {
                mIMediaPlaybackServiceController.delayedEndActivityStart();
            }
        }
    }
}
