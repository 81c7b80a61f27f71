/*
 * Provides two helpers. releaseViews walks a view tree and drops its drawables and children.
 * isMemFullState reports whether a non-removable storage volume is nearly full, in three steps:
 * reflection on StorageManager finds the volume's path, a reflective getVolumeState call confirms
 * it is mounted, and StatFs compares its free bytes with a fixed threshold.
 */
package com.lge.music.util;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class MemoryUtils {

    private static Thread mMemoryLog;
    /**
     * Threshold in bytes, 50 × 1024 = 51200; storage counts as full when free space is at or below
     * it.
     */
    private static final int MIN_INTERNAL_GUARANTEE_SIZE = 50 * 1024;
    private static final boolean ENABLE_MEMORY_LOG = true;

    private MemoryUtils() {
    }

    public static void releaseViews(View v) {

        // Recursion is depth-first, and a null view ends that branch.
        if (v == null) {
            return;
        }

        if (v.getBackground() != null) {
            // Clearing the drawable's callback before removing it stops the drawable from keeping
            // a reference to this view.
            v.getBackground().setCallback(null);
            v.setBackgroundDrawable(null);
        }

        if (v instanceof ViewGroup) {
            // Children are released before removeAllViews, since after removal the loop would find
            // no children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }
            // AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
            // that case is ignored and their children stay attached.
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        }
    }
    

    /**
     * Returns true only when a volume path is found, the volume is mounted and its free space is
     * not above the threshold. A null context, a missing path or an unmounted volume all give
     * false.
     */
    public static boolean isMemFullState(Context context) {
        if (context == null) {
            ELog.e("context is null.");
            return false;
        }
        String path = getStoragePath(context);
        if (path != null) {
            if (isMountStorage(context, path)) {
                if (!hasAvailableRootSpaceForSize(context, path, (long)MIN_INTERNAL_GUARANTEE_SIZE)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            ELog.e("path is null");
            return false;
        }
    }

    /**
     * Uses reflection on StorageManager and StorageVolume to list volumes. Any reflection failure
     * is printed and leaves the result null.
     */
    private static String getStoragePath(Context context) {
        StorageManager oStorageManager 	= (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        String sStoragePath				= null;
        Class<?> storageManager 		= null;
        Class<?> storageVolume 			= null;
        Object[] oStorageVolume 		= null;
        Method getVolumeList 			= null;
        Method getPath 					= null;
        try
        {
            storageManager 		= Class.forName("android.os.storage.StorageManager");
            storageVolume 		= Class.forName("android.os.storage.StorageVolume");
            oStorageVolume 		= (Object[])Array.newInstance(storageVolume, 2);
            oStorageVolume		= (Object[])Array.newInstance(storageVolume, 1);
            getVolumeList 		= storageManager.getMethod("getVolumeList");
            Method isRemovable 	= storageVolume.getMethod("isRemovable");
            getPath 			= storageVolume.getMethod("getPath");

            if(getVolumeList != null && oStorageManager != null) {
                // isRemovable and getPath are invoked on each volume object; a list with no
                // non-removable entries leaves the path null.
                oStorageVolume 	= (Object[])getVolumeList.invoke(oStorageManager);
                // the last non-removable volume wins
                for (Object vol : oStorageVolume) {
                    if (!((Boolean) isRemovable.invoke(vol)).booleanValue())
                        sStoragePath = (String)getPath.invoke(vol);
                }
            } else {
                ELog.e("getVolumeState or oStorageManager is null");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sStoragePath;
    }

    /**
     * Returns true only when the reflective getVolumeState for path equals
     * Environment.MEDIA_MOUNTED; any exception or other state gives false.
     */
    private static boolean isMountStorage(Context context, String path) {
        boolean isMount 			= false;
        String sUsbStorage			= null;
        StorageManager oStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageManager = Class.forName("android.os.storage.StorageManager");
            Method getVolumeState 	= storageManager.getMethod("getVolumeState", String.class);
            if(getVolumeState != null && oStorageManager != null) {
                sUsbStorage = (String)getVolumeState.invoke(oStorageManager, path);
                if(android.os.Environment.MEDIA_MOUNTED.equals(sUsbStorage))
                    isMount = true;
            } else {
                ELog.e("getVolumeState or oStorageManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMount;
    }

    /**
     * Returns whether free space on rootPath is strictly greater than size. A StatFs failure
     * returns true, so errors make isMemFullState report not full.
     */
    private static boolean hasAvailableRootSpaceForSize(Context context, String rootPath, long size) {
        if (rootPath == null) {
            ELog.e("rootPath parameter is null");
            return false;
        }

        boolean isAvailabe 		= true;
        long fsAvailableSize 	= 0;

        try {
            StatFs fs 				= new StatFs(rootPath);
            int fsAvailableBlocks 	= fs.getAvailableBlocks();
            int mSize 				= (int) fs.getBlockSize();
            // The block count is widened to long before multiplying, so 1,000,000 blocks of 4096
            // bytes give 4,096,000,000 instead of overflowing int.
            fsAvailableSize 		= (long)fsAvailableBlocks* mSize;

            if (fsAvailableSize > size)
                isAvailabe 			= true;
            else
                isAvailabe 			= false;

        } catch (Exception e) {
            e.printStackTrace();
            isAvailabe 				= true;
        }
        return isAvailabe;
    }
}
