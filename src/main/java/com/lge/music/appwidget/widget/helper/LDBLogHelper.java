/*
 * Reports widget usage events by starting a logging service with one shared static Intent whose
 * target package and app-name extras are fixed once in the static initializer. Each sendLog call
 * overwrites the feature name, integer and text extras on that same Intent before starting the
 * service. The shorter overloads fill in 0 and an empty string. Failures to start the service are
 * logged and swallowed.
 */
package com.lge.music.appwidget.widget.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lge.music.util.ELog;

public class LDBLogHelper {

	/**
	 * Mutated by every sendLog call; because all three per-call keys are always written, values
	 * from the previous call are replaced rather than carried over.
	 */
	static Intent sUserLogIntent = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
	static {
		sUserLogIntent.setPackage("com.lge.mlt");	// LDB API
		sUserLogIntent.putExtra("pkg_name", "com.lge.music"); //설치되는 어플의 패키지 이름
		sUserLogIntent.putExtra("app_name", "music"); //설치되는 어플의 명
	}

	private static final String EMPTY_STRING = "";

	public static final String USER_LOG_FEATURE_WIDGET = "Music_Widget";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_PLAY_PAUSE_BUTTON = "PlayPauseButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_PREV_BUTTON = "PrevButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_NEXT_BUTTON = "NextButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_REPEAT_BUTTON = "RepeatButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_SHUFFLE_BUTTON = "ShuffleButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_FAVORITE_BUTTON = "FavoriteButton";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_GOTO_PLAYER = "GotoPlayer";
	public static final String USER_LOG_FEATURE_WIDGET_EXTEND_GOTO_LIBRARY = "GotoLibrary";

	public static void sendLog(Context context, String featureName, int extendInteger, String extendText) {
		ELog.d("featureName : " + featureName + " / extendInteger : " + extendInteger + " / extendText : " + extendText);

		// A null or empty feature name sends nothing.
		if (TextUtils.isEmpty(featureName)) {
			ELog.d("featureName is wrong.");
			return;
		}

		sUserLogIntent.putExtra("feature_name", featureName); //setting한 로그의 이름
		sUserLogIntent.putExtra("extend_integer", extendInteger); //setting 할 추가 정보

		// A null text is sent as an empty string, so the extra always holds this call's value and
		// never one from an earlier call.
		if (extendText != null) {
			sUserLogIntent.putExtra("extend_text", extendText);
		} else {
			sUserLogIntent.putExtra("extend_text", EMPTY_STRING); //setting 할 추가 문자
		}
		try {
			context.startService(sUserLogIntent);
		} catch (SecurityException se) {
			ELog.e(se.toString());
		} catch (Exception e) {
			ELog.e(e.toString());
		}
	}

	public static void sendLog(Context context, String featureName, int extendInteger) {
		sendLog(context, featureName, extendInteger, EMPTY_STRING);
	}

	public static void sendLog(Context context, String featureName, String extendText) {
		sendLog(context, featureName, 0, extendText);
	}

	public static void sendLog(Context context, String featureName) {
		sendLog(context, featureName, 0, EMPTY_STRING);
	}
}
