package com.lge.music.util;

import android.app.Activity;

import com.lge.app.permission.RequestPermissionsHelper;

/**
 * Storage access is always checked and requested as the read and write pair together.
 */
public class Permissions {

    /**
     * The boolean comes straight from the helper; the UI texts come from a fresh MusicUiProvider.
     */
    public static boolean requestStoragePermission(Activity activity) {
        return RequestPermissionsHelper.requestPermissionsIfNeeded(
                activity,
                new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new MusicUiProvider());
    }

    /**
     * True only if the helper reports both permissions granted.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return RequestPermissionsHelper.hasPermissions(
                activity,
                new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                });
    }
}
