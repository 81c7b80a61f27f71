package com.lge.music.phonecert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.lge.music.util.ELog;

/**
 * Battery and temperature limits for phonecert mode, read from the last battery broadcast the
 * system keeps. Battery levels are fractions from 0 to 1 and temperatures are in tenths of a
 * degree Celsius, as in that broadcast. With no broadcast at hand the battery counts as full at
 * 30.0 degrees, the same defaults PhonecertManager's battery receiver uses.
 */
public class BatteryHelper {

    /** At or below 0.0 degrees the flash and the show are refused. */
    private static final int NOT_AVAILABLE_TEMPERATURE = 0;

    private static final int DEFAULT_TEMPERATURE = 300;

    /**
     * Android's battery saver. The device maker's stronger saver mode has no counterpart on a stock
     * phone, so the ordinary one stands for it.
     */
    public static boolean isMaxBatterySaverMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isSaverMode = powerManager.isPowerSaveMode();
        ELog.d("isSaverMode = " + isSaverMode);
        return isSaverMode;
    }

    /** Below the level at which Android warns of a low battery. */
    public static boolean isLowBattery(Context context) {
        float lowBattery = getLowBattery(context);
        return lowBattery > 0 && getBatteryLevel(context) < lowBattery;
    }

    public static boolean isUseAvailableBattery(Context context) {
        return getBatteryLevel(context) > getNotAvailableBattery(context);
    }

    public static boolean isUseAvailableTemperature(Context context) {
        return getTemperature(context) > getNotAvailableTemperature(context);
    }

    public static int getNotAvailableTemperature(Context context) {
        return NOT_AVAILABLE_TEMPERATURE;
    }

    /** Android's critical battery level as a fraction. */
    public static float getNotAvailableBattery(Context context) {
        return getSystemLevel("config_criticalBatteryWarningLevel") / 100f;
    }

    /** Android's low battery warning level as a fraction. */
    public static float getLowBattery(Context context) {
        return getSystemLevel("config_lowBatteryWarningLevel") / 100f;
    }

    /** A battery level in percent from Android's own configuration. */
    private static int getSystemLevel(String name) {
        Resources system = Resources.getSystem();
        return system.getInteger(system.getIdentifier(name, "integer", "android"));
    }

    private static Intent getBatteryStatus(Context context) {
        return context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private static float getBatteryLevel(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return 1f;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 1f;
        }
        return (float) level / (float) scale;
    }

    private static int getTemperature(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null) {
            return DEFAULT_TEMPERATURE;
        }
        return status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, DEFAULT_TEMPERATURE);
    }
}
