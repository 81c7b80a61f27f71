package com.lge.music.config;

import android.os.SystemProperties;

/**
 * Market-dependent services of the device.
 */
public class MusicTier {

    /**
     * The market country of the device, as MusicConfig read it.
     */
    public static String getCountry() {
        return MusicConfig.COUNTRY;
    }

    /**
     * Whether the device's market offers app indexing (search of the library from outside).
     */
    public static boolean isSupportedAppIndexing() {
        return SystemProperties.getBoolean("ro.lge.music.app_indexing", false);
    }
}
