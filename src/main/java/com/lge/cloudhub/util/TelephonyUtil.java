/*
 * Reads device and SIM identity values from the platform telephony service. Each getter looks up a
 * TelephonyManager from the given context on every call and keeps no state between calls. A null
 * context or a missing service gives null. The SIM serial, phone number, SIM country and
 * subscriber ID are read only while the SIM state is READY, and are null in any other SIM state.
 */
package com.lge.cloudhub.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {
    /**
     * Unlike the SIM-bound getters, this one does not require the SIM to be ready.
     */
    public static String getDeviceID(Context context) {
        String deviceId = null;

        TelephonyManager telephonyManager = null;

        // A null context skips the service lookup, so this getter and every other one here return
        // null for it instead of throwing.
        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }

        return deviceId;
    }

    public static String getSimSerialNumber(Context context) {
        String sim = null;

        TelephonyManager telephonyManager = null;

        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The check short-circuits, so the SIM state is queried only once a manager exists; any
        // state other than READY, such as absent or locked, leaves the result null.
        if ((telephonyManager != null)
                && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            sim = telephonyManager.getSimSerialNumber();
        }

        return sim;
    }

    public static String getPhoneNumber(Context context) {
        String phone = null;

        TelephonyManager telephonyManager = null;

        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The phone number is gated on a ready SIM in the same way as the SIM serial, so null here
        // may mean only that the SIM was not ready.
        if ((telephonyManager != null)
                && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            phone = telephonyManager.getLine1Number();
        }

        return phone;
    }

    public static String getSimCountryIso(Context context) {
        String iso = null;

        TelephonyManager telephonyManager = null;

        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        if ((telephonyManager != null)
                && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            iso = telephonyManager.getSimCountryIso();
        }

        return iso;
    }

    public static String getNetworkCountryIso(Context context) {
        String iso = null;

        TelephonyManager telephonyManager = null;

        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The network country does not depend on the SIM, so it is read whatever the SIM state.
        if (telephonyManager != null) {
            iso = telephonyManager.getNetworkCountryIso();
        }

        return iso;
    }

    public static String getSubscriberId(Context context) {
        String id = null;

        TelephonyManager telephonyManager = null;

        if (context != null) {
            telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The subscriber ID follows the same READY rule, unlike the device ID and the network
        // country, which ignore the SIM state.
        if ((telephonyManager != null)
                && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            id = telephonyManager.getSubscriberId();
        }

        return id;
    }
}
