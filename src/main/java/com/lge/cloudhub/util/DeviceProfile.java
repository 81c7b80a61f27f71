/*
 * Reports device traits: whether the platform exposes a mobile or Wi-Fi network type, and whether
 * the build is marked as a tablet. A null context makes both network checks false.
 */
package com.lge.cloudhub.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceProfile {
	
	public static boolean isMobileAvaiable(Context context) {
		boolean isAvaiable = false;
		ConnectivityManager connMgr = null;
		NetworkInfo networkInfo = null;

		connMgr = (context != null) ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		networkInfo = (connMgr != null) ? connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
		// getNetworkInfo returns null for an unsupported type, so this checks that the type
		// exists, not that it is connected.
		isAvaiable = (networkInfo != null) ? true : false;

		return isAvaiable;
	}

	public static boolean isWiFiAvaiable(Context context) {
		boolean isAvaiable = false;
		ConnectivityManager connMgr = null;
		NetworkInfo networkInfo = null;

		connMgr = (context != null) ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		networkInfo = (connMgr != null) ? connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		isAvaiable = (networkInfo != null) ? true : false;

		return isAvaiable;
	}
	
	public static boolean isWiFiOnlyDevice(Context context) { 
		// A device without mobile network info counts as Wi-Fi only, and so does a null context.
		return !isMobileAvaiable(context);
	}
	
	public static boolean isTabletDevice(Context context) {
		// The build characteristics property is compared case-insensitively with "tablet";
		// "unknown" is passed as the fallback value.
		return PropertyUtil.getAsString("ro.build.characteristics", "unknown").equalsIgnoreCase("tablet");
	}
}
