// Stand-in for the device maker's DRM framework content manager (the type that
// com.lge.lgdrm.DrmManager.createContentManager returns); only the members the app calls.
package com.lge.lgdrm;

/** DRM is off, so DrmManager opens no content manager and no instance exists. */
public class DrmContentManager {

    private DrmContentManager() {
    }

    public void preprocessDistributeContent() throws DrmException {
        throw new DrmException("No DRM engine");
    }
}
