package com.lge.music.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Update check against the app store that installed this app. The store answers through its
 * provider content://&lt;store package&gt;.appupdate/&lt;this package&gt; with one row:
 * "version_code" (newest version it has for this app) and "force_update" (1 when older versions
 * may no longer run). Where no store answers, no update is forced.
 */
public class AppVersionUtils {

    private static final String COLUMN_VERSION_CODE = "version_code";
    private static final String COLUMN_FORCE_UPDATE = "force_update";

    /**
     * Whether the store says this installed version must be updated before it runs.
     */
    public static boolean shouldBeForcedAppUpdate(Context context) {
        String storePackage = getStorePackage(context);
        if (storePackage == null) {
            return false;
        }

        Uri uri = Uri.parse("content://" + storePackage + ".appupdate/" + context.getPackageName());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {COLUMN_VERSION_CODE, COLUMN_FORCE_UPDATE}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            long storeVersion = cursor.getLong(0);
            boolean forceUpdate = cursor.getInt(1) == 1;
            long installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            ELog.d("store = " + storePackage + ", storeVersion = " + storeVersion
                    + ", installedVersion = " + installedVersion + ", forceUpdate = " + forceUpdate);
            return forceUpdate && storeVersion > installedVersion;
        } catch (Exception e) {
            ELog.w(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens the store's page of this app when the store says it must be updated.
     */
    public static void checkAppboxUpdate(Context context) {
        if (!shouldBeForcedAppUpdate(context)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(getStorePackage(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ELog.w(e.toString());
        }
    }

    /**
     * The package of the store that installed this app, or null (preloaded or side-loaded).
     */
    private static String getStorePackage(Context context) {
        try {
            return context.getPackageManager().getInstallSourceInfo(context.getPackageName())
                    .getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            ELog.w(e.toString());
            return null;
        }
    }
}
