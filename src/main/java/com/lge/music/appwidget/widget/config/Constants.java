/*
 * Holds the package, class and action names that the widget providers use to address the playback
 * service, plus two static flags that describe the device and theme. Providers build explicit
 * intents from MUSIC_PACKAGE and MUSIC_SERVICE_CLASS and choose the request through one of the
 * command actions. The provider class names travel as the "provider" extra. isTabletDevice runs
 * once, when the class loads, to set sSupportLandScape.
 */
package com.lge.music.appwidget.widget.config;

import android.os.SystemProperties;

public class Constants {
  public static final String TAG = "MusicBrowserAppWidget";
  public static final String MUSIC_PACKAGE = "com.lge.music";
  public static final String MUSIC_SERVICE_CLASS = "com.lge.music.playback.MediaPlaybackService";
  public static final String MUSIC_PLAYBACK_ACTIVITY = "com.lge.music.app.MediaPlaybackActivity";
  public static final String MUSIC_BROWSER_ACTIVITY = "com.lge.music.app.MusicBrowserActivity";
  /**
   * These must match the fully qualified names of the two provider classes, because the providers
   * send them as the "provider" extra to identify themselves.
   */
  public static final String MUSICWIDGET_4x2_PROVIDER = "com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2";
  public static final String MUSICWIDGET_4x1_PROVIDER = "com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1";

  /**
   * All command actions share this prefix. The senders and the service must agree on the exact
   * strings, so changing one breaks every intent that uses it.
   */
  public static final String MUSICWIDGET_ACTION = "com.lge.music.appwidget.musicservicecommand";
  public static final String MUSICWIDGET_ACTION_PREVIOUS = "com.lge.music.appwidget.musicservicecommand.previous";
  public static final String MUSICWIDGET_ACTION_TOGGLE = "com.lge.music.appwidget.musicservicecommand.toggle";
  public static final String MUSICWIDGET_ACTION_NEXT = "com.lge.music.appwidget.musicservicecommand.next";
  public static final String MUSICWIDGET_ACTION_REPEAT = "com.lge.music.appwidget.musicservicecommand.repeat";
  public static final String MUSICWIDGET_ACTION_SHUFFLE = "com.lge.music.appwidget.musicservicecommand.shuffle";
  public static final String MUSICWIDGET_ACTION_MUSIC_PLAYBACK = "com.lge.music.appwidget.musicservicecommand.playback_viewer";
  public static final String MUSICWIDGET_ACTION_MUSIC_ALBUM = "com.lge.music.appwidget.musicservicecommand.album_activity";
  public static final String MUSICWIDGET_ACTION_FAVORITE = "com.lge.music.appwidget.musicservicecommand.press_favorite";
  public static final String MUSICWIDGET_ACTION_APPWIDGET_UPDATE = "com.lge.music.appwidget.musicservicecommand.appwidget_update";
  public static final String MUSICWIDGET_ACTION_APPWIDGET_DELETE = "com.lge.music.appwidget.musicservicecommand.appwidget_delete";
  public static final String MUSICWIDGET_ACTION_APPWIDGET_DISABLED = "com.lge.music.appwidget.musicservicecommand.appwidget_disabled";
  public static final String MUSICWIDGET_ACTION_SMARTBULLETIN_UPDATE = "com.lge.music.appwidget.musicservicecommand.smartbulletin_update";

  public static final String ACTION_ATNT_THEME = "android.settings.action.WIDGET_THEMA_UPDATE";

  /**
   * Set once, when the class loads, from the system property. The field is not final, so other
   * code may reassign it later.
   */
  public static boolean sSupportLandScape = isTabletDevice();
  public static final String ACTION_CHANGE_THEME = "com.lge.android.intent.action.THEME_PACKAGE_CHANGED";
  public static final String ACTION_LG_WALLPAPER_CHANGED = "com.lge.broadcast.android.intent.action.WALLPAPER_CHANGED";
  public static final String ACTION_LG_WALLPAPER_CHANGED_FOR_COVER = "com.lge.secondlauncher.action.COVER_WALLPAPER_CHANGED";
  /**
   * Defaults to false; nothing in this class sets it.
   */
  public static boolean sIsMultiTheme;

  public static boolean isTabletDevice() {
    // The property defaults to "phone" when unset. Only the exact value "tablet" returns true, so
    // a value such as "tablet,nosdcard" counts as a phone.
    final String deviceType = SystemProperties.get("ro.build.characteristics", "phone");
    if ("tablet".equals(deviceType)) {
      return true;
    } else {
      return false;
    }
  }

}
