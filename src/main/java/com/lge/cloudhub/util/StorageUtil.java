package com.lge.cloudhub.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Path helpers for app cache and external storage.
 */
public class StorageUtil {
    /**
     * Returns the path of thumbnail cache folder in external storage.
     * 
     * @param context
     *            The context.
     * @return The local path of thumbnail cache directory.
     */
    public static String getThumbnailCacheDir(Context context) {
        // When getExternalCacheDir returns null, string concatenation yields "null/thumbnails".
        // The context must not be null.
        String path = context.getExternalCacheDir() + "/thumbnails";

        // The directory is created on every lookup, so callers can write to the returned path
        // straight away.
        if (!FileUtil.exist(path)) {
            FileUtil.mkdir(path);
        }

        return path;
    }

    /**
     * Empty thumbnail cache folder.
     * 
     * @param context
     *            The context.
     */
    public static void clearThumbnailCacheDir(Context context) {
        String path = getThumbnailCacheDir(context);

        File dir = new File(path);
        // listFiles returns null if the path is not a readable directory.
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        for (File f : files) {
            // Only direct children are deleted. A non-empty subdirectory fails to delete, and its
            // failure is ignored.
            f.delete();
        }
    }

    /**
     * Returns the external storage path.
     * 
     * @return The local path of external storage.
     */
    public static String getExternalStoragePath() {
        String path = null;

        File dir = Environment.getExternalStorageDirectory();

        if (dir != null) {
            path = dir.getPath();
        }

        return path;
    }

    public static String getExternalSDPath() {
        // Fixed path, returned whether or not the volume is mounted.
        String path = "/storage/external_SD";

        return path;
    }
}
