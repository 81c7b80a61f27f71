/*
 * Forwards the dbcopy broadcast action, with its intent, to MusicProviderUtils.copyMediaDatabase.
 * A null intent is logged and dropped, and any other action falls to default and is ignored.
 */
package com.lge.music.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.music.util.ELog;

public class MediaDBCopyIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            ELog.w("intent is null.");
            return;
        }
        ELog.d("Music_DB", "action = " + intent.getAction());
        final String action = intent.getAction();
        switch (action) {
            case "com.lge.hiddenmenu.wcdma_only.log_service.dbcopy": {
                MusicProviderUtils.copyMediaDatabase(context, intent);
            } break;

            default: {
                break;
            }
        }
    }

}
