/*
 * Schedules the database sync job from a broadcast, but only when the app holds write access to
 * external storage; otherwise it just logs the intent.
 */
package com.lge.music.provider;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lge.music.util.ELog;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d("Music_DB", "intent = " + intent);
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            MusicDatabaseSyncJobService.scheduleJob(context);
        }
    }
}
