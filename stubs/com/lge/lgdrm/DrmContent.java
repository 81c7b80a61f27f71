// Stand-in for the device maker's DRM framework class com.lge.lgdrm.DrmContent; only the members
// the app calls.
package com.lge.lgdrm;

/** DRM is off: no forward-lock icon is shown and no file has DRM content info. */
public class DrmContent {

    private DrmContent() {
    }

    public static boolean isForwardlockIconVisible() {
        return false;
    }

    public static String getContentInfo(String filePath, int infoType) throws DrmException {
        throw new DrmException("Not DRM content: " + filePath);
    }
}
