// Stand-in for the device maker's framework class com.lge.os.Build; only the members the app
// calls.
package com.lge.os;

public class Build {

    /** Version of the maker's UI; a stock phone has none, so its release is 0. */
    public static class LGUI_VERSION {
        public static final int RELEASE = 0;
    }
}
