package com.lge.music.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lge.music.host.Host;
import com.lge.music.playback.MediaPlaybackService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.function.BooleanSupplier;

/**
 * The launcher's home screen as the widget tests need it: an update for a provider reaches each of its
 * widgets (as Android's widget service does), widgets are placed on the home screen, and the app's
 * provider holds the device's songs as after a first start.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    /** The device with its songs synced into the app's provider and the playback service created. */
    public static MediaPlaybackService device() throws Exception {
        Application app = Host.prepare();
        MediaPlaybackService service =
                (MediaPlaybackService) Host.service("com.lge.music.playback.MediaPlaybackService");
        app.startService(new Intent().setClassName(app, "com.lge.music.provider.MusicDatabaseSyncJobService")
                .putExtra("cmd", 2));
        Host.settle();
        return service;
    }

    /** Places a widget of the provider on the home screen, as a user does from the widget picker. */
    public static int place(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(provider, layout);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
        manager.updateAppWidgetOptions(id, options);
        Host.settle();
        return id;
    }

    public static android.view.View view(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    /** Taps a view of the widget and lets the service and the widget's own thread work. */
    public static void tap(int id, int viewId) throws Exception {
        await("its button linked", () -> view(id).findViewById(viewId).hasOnClickListeners());
        view(id).findViewById(viewId).performClick();
        Host.settle();
    }

    /** Waits (up to 10 s) until the widget's own thread has drawn what the condition looks for. */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Host.settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("widget never showed " + what);
            }
            Thread.sleep(50);
        }
    }
}
