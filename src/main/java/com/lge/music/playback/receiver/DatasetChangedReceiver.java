/*
 * When the device configuration changes, this collects the ids of both widget sizes and hands them
 * to the playback service in one update. The shared guard skips the update while the service is
 * finishing or runs for a background user.
 */
package com.lge.music.playback.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1;
import com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.util.ELog;

/**
 * The device configuration changed: the service is asked to update the app's widgets.
 */
public class DatasetChangedReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public DatasetChangedReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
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

        // Any other action leaves the widgets alone.
        if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids4x1 = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, MusicAppWidgetProvider4x1.class));
        int[] ids4x2 = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, MusicAppWidgetProvider4x2.class));
        // Joins the two id lists, with 4x1 ids first. Example: 4x1 ids {5, 7} and 4x2 id {9} give
        // {5, 7, 9} with length 3.
        int[] appWidgetIds = new int[ids4x1.length + ids4x2.length];
        System.arraycopy(ids4x1, 0, appWidgetIds, 0, ids4x1.length);
        System.arraycopy(ids4x2, 0, appWidgetIds, ids4x1.length, ids4x2.length);
        ELog.d("appWidgetIds count = " + appWidgetIds.length);
        // The array is passed even when no widgets exist, in which case its length is 0.
        mIMediaPlaybackServiceController.performUpdate(appWidgetIds);
    }
}
