// Stand-in for the device maker's framework class com.lge.config.Features2 (device feature flags);
// only the members the app calls.
package com.lge.config;

import java.util.Optional;

public class Features2 {

    /** The maker's dual-screen model flag; a stock phone does not define it. */
    public static Optional<Boolean> multi_display() {
        return Optional.empty();
    }
}
