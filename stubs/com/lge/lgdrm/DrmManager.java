// Stand-in for the device maker's DRM framework class com.lge.lgdrm.DrmManager; only the members
// the app calls.
package com.lge.lgdrm;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/**
 * DRM is off: no file is a DRM file, so isDRM answers 0 ("not DRM") and no content session or
 * content manager can be opened on any file.
 */
public class DrmManager {

    public static int isDRM(String filePath) {
        return 0;
    }

    public static int isDRM(ParcelFileDescriptor pfd) {
        return 0;
    }

    public static DrmContentSession createContentSession(String filePath, Context context)
            throws DrmException {
        throw new DrmException("Not DRM content: " + filePath);
    }

    public static DrmContentSession createContentSession(ParcelFileDescriptor pfd, Context context)
            throws DrmException {
        throw new DrmException("Not DRM content: " + pfd);
    }

    public static DrmContentManager createContentManager(String filePath) throws DrmException {
        throw new DrmException("Not DRM content: " + filePath);
    }
}
