// Stand-in for the device maker's framework class com.lge.systemservice.core.LGContext; only the
// members the app calls.
package com.lge.systemservice.core;

import android.content.Context;

/**
 * Hands out the maker's system services. A stock phone has only those that map onto Android's own
 * services (thermal status, sleep), the smart cover service ("smartcover", which hears no cover
 * where none is fitted), and LECCP ("leccp") where the device has that feature; every other name
 * answers null, which the callers check or catch.
 */
public class LGContext {

    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        if ("lgthermal".equals(name)) {
            return new LGThermalManager(mContext);
        } else if ("osservice".equals(name)) {
            return new OsManager(mContext);
        } else if ("smartcover".equals(name)) {
            return new SmartCoverManager(mContext);
        } else if ("leccp".equals(name)
                && mContext.getPackageManager().hasSystemFeature("com.lge.software.leccp")) {
            return LeccpManager.get(mContext);
        }
        return null;
    }
}
