// Stand-in for the device maker's DRM framework class com.lge.lgdrm.DrmRight; only the members the
// app calls.
package com.lge.lgdrm;

/** DRM is off, so no session hands out a right and no instance exists. */
public class DrmRight {

    private DrmRight() {
    }

    public String getSummaryInfo(int infoType) throws DrmException {
        throw new DrmException("No DRM engine");
    }
}
