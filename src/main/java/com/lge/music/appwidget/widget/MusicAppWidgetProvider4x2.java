/*
 * Handles the lifecycle of the 4x2 music widget and also reacts to launcher smart bulletin
 * broadcasts, relaying each request to the playback service as an explicit service intent. Updates
 * send the update action with the widget ids but no provider extra. Smart bulletin enable
 * broadcasts send a smart bulletin update, and disable broadcasts send the same disabled request
 * as onDisabled. Deleting instances only logs and sends nothing to the service.
 */
package com.lge.music.appwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.util.ELog;

public class MusicAppWidgetProvider4x2 extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        ELog.d("MusicAppWidgetProvider4x2 onEnabled()");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        ELog.d("MusicAppWidgetProvider4x2 onUpdate()");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Unlike the 4x1 provider, this update intent has no "provider" extra, so the service
        // cannot tell from the extras alone which provider sent it.
        Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_UPDATE);
        intent.putExtra("appWidgetIds", appWidgetIds);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns early, before the base class sees it, so no lifecycle callback is
        // dispatched for it.
        if (intent == null) {
            ELog.e("MusicAppWidgetProvider4x2.onReceive() intent == null");
            return;
        }
        super.onReceive(context, intent);
        final String action = intent.getAction();
        ELog.d("MusicAppWidgetProvider4x2 onReceive action::" + action);
        // The literal is the receiver of equals, so a null action matches neither branch and the
        // method simply ends after logging.
        if (("com.lge.launcher2.smartbulletin.action.ENABLED".equals(action)
                || "com.lge.launcher2.smartbulletin.action.provider.ENABLED".equals(action))) {
            // Both the launcher and the provider form of the enabled broadcast start a smart
            // bulletin update that carries no ids and no extras.
            final Intent smartBulletinEnabledIntent = new Intent();
            smartBulletinEnabledIntent.setClassName(Constants.MUSIC_PACKAGE,
                    Constants.MUSIC_SERVICE_CLASS);
            smartBulletinEnabledIntent
                    .setAction(Constants.MUSICWIDGET_ACTION_SMARTBULLETIN_UPDATE);
            context.startService(smartBulletinEnabledIntent);
        } else if (("com.lge.launcher2.smartbulletin.action.DISABLED".equals(action)
                || "com.lge.launcher2.smartbulletin.action.provider.DISABLED".equals(action))) {
            // Disabling the smart bulletin sends the same disabled action and 4x2 provider extra
            // as onDisabled, so the service handles both cases alike.
            final Intent smartBulletinDisabledIntent = new Intent();
            smartBulletinDisabledIntent.setClassName(Constants.MUSIC_PACKAGE,
                    Constants.MUSIC_SERVICE_CLASS);
            smartBulletinDisabledIntent
                    .setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_DISABLED);
            smartBulletinDisabledIntent.putExtra("provider",
                    Constants.MUSICWIDGET_4x2_PROVIDER);
            context.startService(smartBulletinDisabledIntent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ELog.d("MusicAppWidgetProvider4x2 onDeleted()");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        ELog.d("MusicAppWidgetProvider4x2 onDisabled()");
        super.onDisabled(context);

        final Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_DISABLED);
        intent.putExtra("provider", Constants.MUSICWIDGET_4x2_PROVIDER);
        context.startService(intent);
    }
}
