// Stand-in for the device maker's DRM framework class com.lge.lgdrm.Drm; only the members the app
// calls.
package com.lge.lgdrm;

public class Drm {

    /** Whether the maker's DRM engine is present; a stock phone has none. */
    public static boolean LGDRM = false;
}
