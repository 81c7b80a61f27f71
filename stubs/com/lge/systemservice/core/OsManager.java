// Stand-in for the device maker's framework class com.lge.systemservice.core.OsManager; only the
// members the app calls.
package com.lge.systemservice.core;

import android.content.Context;
import android.os.PowerManager;

public class OsManager {

    private final PowerManager mPowerManager;

    OsManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Hands on to PowerManager.goToSleep, which needs the system's DEVICE_POWER permission: an app
     * without it gets a SecurityException, which the callers catch and log.
     */
    public void goToSleepWithForce(long time, int reason) {
        mPowerManager.goToSleep(time);
    }
}
