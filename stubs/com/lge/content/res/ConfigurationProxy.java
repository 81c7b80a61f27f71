// Stand-in for the device maker's framework class com.lge.content.res.ConfigurationProxy; only the
// members the app calls.
package com.lge.content.res;

import android.content.res.Configuration;

public class ConfigurationProxy {

    private final Configuration mConfiguration;

    public ConfigurationProxy(Configuration configuration) {
        mConfiguration = configuration;
    }

    /** Android's own asset sequence number, which changes when the theme's assets change. */
    public int getAssetSeq() {
        return mConfiguration.assetsSeq;
    }
}
