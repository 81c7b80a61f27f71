/*
 * Forwards each lifecycle event of the 4x1 music widget to the playback service as an explicit
 * service intent whose action names the request. Updates, option changes and the two
 * wallpaper-change broadcasts all send the same update action. Removals send the delete action
 * with the removed ids, and disabling sends the disabled action. Only the update, delete and
 * disable intents carry the "appWidgetIds" and "provider" extras; the option-change and wallpaper
 * intents carry the action alone.
 */
package com.lge.music.appwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.util.ELog;

public class MusicAppWidgetProvider4x1 extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        ELog.d("MusicAppWidgetProvider4x1 onAppWidgetOptionsChanged()");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_UPDATE);
        context.startService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        ELog.d("MusicAppWidgetProvider4x1 onEnabled()");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        ELog.d("MusicAppWidgetProvider4x1 onUpdate()");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_UPDATE);
        // The extra keys "appWidgetIds" and "provider" are how the service learns which widget
        // instances and which provider class the request is for; the provider value marks the
        // request as coming from the 4x1 widget.
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.putExtra("provider", Constants.MUSICWIDGET_4x1_PROVIDER);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d("MusicAppWidgetProvider4x1 onReceive()");
        // The base class runs first and dispatches the standard widget actions to onUpdate,
        // onDeleted and the other callbacks, so this method handles only the two wallpaper actions
        // on top of them.
        super.onReceive(context, intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                // Both the home wallpaper and the cover wallpaper broadcasts are handled the same
                // way: an update request that names no widget ids and no provider.
                if (action.equals(Constants.ACTION_LG_WALLPAPER_CHANGED)
                        || action.equals(Constants.ACTION_LG_WALLPAPER_CHANGED_FOR_COVER)) {
                    ELog.d("MusicAppWidgetProvider4x1 onReceive() -- " + action);
                    Intent wallpaperChangeIntent = new Intent();
                    wallpaperChangeIntent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
                    wallpaperChangeIntent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_UPDATE);
                    context.startService(wallpaperChangeIntent);
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ELog.d("MusicAppWidgetProvider4x1 onDeleted()");
        super.onDeleted(context, appWidgetIds);
        final Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_DELETE);
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.putExtra("provider", Constants.MUSICWIDGET_4x1_PROVIDER);
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        ELog.d("MusicAppWidgetProvider4x1 onDisabled()");
        super.onDisabled(context);
        final Intent intent = new Intent();
        intent.setClassName(Constants.MUSIC_PACKAGE, Constants.MUSIC_SERVICE_CLASS);
        intent.setAction(Constants.MUSICWIDGET_ACTION_APPWIDGET_DISABLED);
        intent.putExtra("provider", Constants.MUSICWIDGET_4x1_PROVIDER);
        context.startService(intent);
    }

}
