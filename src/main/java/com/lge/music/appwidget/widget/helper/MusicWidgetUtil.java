/*
 * Answers yes/no questions the widget asks about its environment: whether a focus mode is on,
 * whether the 4x2 widget is enabled in the launcher's smart bulletin, and whether a 4x1 or 4x2
 * instance sits on the home screen. The first two query other apps' content providers and return
 * false on any failure or missing data. The last two scan AppWidgetManager ids for one provider
 * class.
 */
package com.lge.music.appwidget.widget.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lge.music.util.ELog;

public class MusicWidgetUtil {

	public static boolean isFocusModeRunning(Context context) {
		boolean isFocusModeRunning = false;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lge.concentrate.provider/focusModeEnable");
			// Only the first column of the first row matters: 1 means on, and any other value, an
			// empty cursor or a null cursor gives false.
			c = cr.query(uri, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				int enable = c.getInt(0);
				isFocusModeRunning = enable == 1;
				ELog.i("focus mode enable " + isFocusModeRunning);
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isFocusModeRunning;
	}

	public static boolean isSmartBulletinMusicEnabled(Context context) {
		boolean isSmartBulletinMusicEnabled = false;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lge.launcher3.smartbulletin/smartbulletin");
			String sNameComponent = "com.lge.music/com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2";
			// The result depends only on whether any row matches the 4x2 component with isEnabled
			// = 1; the cursor's columns are never read.
			c = cr.query(
					uri,
					null,
					"componentName = ? AND isEnabled = 1",
					new String[] { sNameComponent }, null);
			if (c != null) {
				isSmartBulletinMusicEnabled = c.getCount() > 0;
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ELog.i("isSmartBulletinMusicEnabled = "
				+ isSmartBulletinMusicEnabled);
		return isSmartBulletinMusicEnabled;
	}
	
	public static boolean beingMusicWidget_4x1(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] ac = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				"com.lge.music.appwidget.widget.MusicAppWidgetProvider4x1"));
		boolean result = false;
		if (ac.length > 0) {
			// Each instance's host category is checked and the loop does not stop at the first
			// match, so result stays true once any instance is on the home screen; a missing
			// category option defaults to -1, which matches nothing.
			for (int id : ac) {
				Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(id);
				int category = widgetOptions.getInt(
						AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);

				if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) {
					result = true;
					ELog.d("category == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN");
				}
			}
		}

		ELog.d("beingMusicWidget_4x1() result::" + result + ", ac.length = "
				+ ac.length);
		return result;
	}
	
	/**
	 * Same check as beingMusicWidget_4x1, but for the 4x2 provider class.
	 */
	public static boolean beingMusicWidget_4x2(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] ac = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				"com.lge.music.appwidget.widget.MusicAppWidgetProvider4x2"));
		boolean result = false;
		if (ac.length > 0) {
			for (int id : ac) {
				Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(id);
				int category = widgetOptions.getInt(
						AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);

				if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) {
					result = true;
					ELog.d("category == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN");
				}
			}
		}

		ELog.d("beingMusicWidget_4x2() result::" + result + ", ac.length = "
				+ ac.length);
		return result;
	}
}
