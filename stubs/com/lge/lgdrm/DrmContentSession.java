// Stand-in for the device maker's DRM framework class com.lge.lgdrm.DrmContentSession; only the
// members the app calls.
package com.lge.lgdrm;

import android.content.ComponentName;

/**
 * DRM is off, so DrmManager opens no session and no instance exists; every query fails with
 * DrmException, which the callers catch.
 */
public class DrmContentSession {

    private DrmContentSession() {
    }

    public int judgeRight(int action, boolean consume) throws DrmException {
        throw new DrmException("No DRM engine");
    }

    public boolean isActionSupported(int action) throws DrmException {
        throw new DrmException("No DRM engine");
    }

    public void syncDrmTime(ComponentName caller) throws DrmException {
        throw new DrmException("No DRM engine");
    }

    public void obtainNewRight(int action, ComponentName caller) throws DrmException {
        throw new DrmException("No DRM engine");
    }

    public DrmContent getSelectedContent(boolean current) throws DrmException {
        throw new DrmException("No DRM engine");
    }

    public DrmRight getSelectedRight(boolean current) throws DrmException {
        throw new DrmException("No DRM engine");
    }
}
