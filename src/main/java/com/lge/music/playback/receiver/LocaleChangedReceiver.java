package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * The system language changed: the notification channel is made again under its new name (with
 * the notification, if shown), and the app's screens are told to reload their texts.
 */
public class LocaleChangedReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public LocaleChangedReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        final boolean isFinishing = mIMediaPlaybackServiceController.isFinishing();
        ELog.d("isFinishing = " + isFinishing);
        if (isFinishing) {
            return;
        }

        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }

        mIMediaPlaybackServiceController.updateNotificationChannel();

        Intent languageChanged = new Intent("com.lge.music.languagechanged");
        languageChanged.setPackage(context.getPackageName());
        context.sendBroadcast(languageChanged);
    }
}
