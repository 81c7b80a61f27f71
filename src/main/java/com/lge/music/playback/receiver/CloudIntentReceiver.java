package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * A cloud sign-in changed: a U+Box session change drops the kept session id (the queue's stream
 * URLs carry the old one), a CloudHub account change ends a CloudHub queue. Either way a queue of
 * that cloud is stopped and cleared.
 */
public class CloudIntentReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public CloudIntentReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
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
        final int playType = mIMediaPlaybackServiceController.getPlayType();
        ELog.d("action = " + action + " / playType = " + playType);
        if ("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED".equals(action)) {
            // fetched again on next use
            CloudMusicUtils.mSessionId = null;
            if (playType == 902) {
                mIMediaPlaybackServiceController.stopAndClear();
            }
        } else if ("com.lge.cloudhub.action.ACCOUNT_REMOVED".equals(action)
                || "com.lge.cloudhub.action.ACCOUNT_UPDATED".equals(action)) {
            if (playType == 903) {
                mIMediaPlaybackServiceController.stopAndClear();
            }
        }
    }
}
