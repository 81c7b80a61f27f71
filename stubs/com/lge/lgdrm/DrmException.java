// Stand-in for the device maker's DRM framework class com.lge.lgdrm.DrmException; only the members
// the app calls.
package com.lge.lgdrm;

public class DrmException extends Exception {

    public DrmException(String message) {
        super(message);
    }
}
