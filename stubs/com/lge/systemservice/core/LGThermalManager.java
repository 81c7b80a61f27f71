// Stand-in for the device maker's framework class com.lge.systemservice.core.LGThermalManager;
// only the members the app calls.
package com.lge.systemservice.core;

import android.content.Context;
import android.os.PowerManager;

/**
 * The maker's thermal actions are answered from Android's own thermal status: an action counts as
 * triggered once the device reports severe throttling or worse.
 */
public class LGThermalManager {

    private final PowerManager mPowerManager;

    LGThermalManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public boolean isThermalActionTriggered(String action) {
        return mPowerManager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_SEVERE;
    }
}
