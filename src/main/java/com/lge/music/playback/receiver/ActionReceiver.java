/*
 * Receives the toast broadcast for the playback service, but only while the service is running and
 * its user is in the foreground.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * Shows the text of a "com.lge.music.toast" broadcast (extra "message") as a toast.
 */
public class ActionReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public ActionReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        final boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
        ELog.d("isFinishing = " + isFinishing + " / isForegroundUser = " + isForegroundUser);
        // Nothing is shown while the service is finishing or runs for a background user.
        if (isFinishing || !isForegroundUser) {
            return;
        }

        if ("com.lge.music.toast".equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            ELog.d("message = " + message);
            // A null or empty message shows no toast.
            if (!TextUtils.isEmpty(message)) {
                MusicUtils.showToast(context, message);
            }
        }
    }
}
