/*
 * Keeps the controller's foreground-user flag in step with user background, foreground and switch
 * broadcasts, and skips every broadcast while the service is finishing. UnMountReceiver and
 * WifiReceiver read this flag to ignore broadcasts for a user who is not on screen.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class UserHandleReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public UserHandleReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        ELog.d("isFinishing = " + isFinishing);
        if ( isFinishing ) {
            ELog.e("MediaPlaybackService is finishing.");
            return;
        }

        String action = intent.getAction();
        ELog.d("action = " + action);
        if (action.equals(Intent.ACTION_USER_BACKGROUND)) {
            mIMediaPlaybackServiceController.setIsForegroundUser(false);
        } else if (action.equals(Intent.ACTION_USER_FOREGROUND)) {
            mIMediaPlaybackServiceController.setIsForegroundUser(true);
        } else if (action.equals(Intent.ACTION_USER_SWITCHED)) {
            // Sent to every user; only the user switched to is in the foreground.
            int myUserId = MusicUtils.getCurrentUserId();
            // For example, if this process runs as user 0 and the switch is to user 10, then 10 !=
            // 0 and the flag becomes false. A missing extra defaults to myUserId, which makes the
            // flag true.
            mIMediaPlaybackServiceController.setIsForegroundUser(
                    intent.getIntExtra(Intent.EXTRA_USER_HANDLE, myUserId) == myUserId);
        } else {
            ELog.d();
        }
    }
}
