package com.lge.lgcoverlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

public class LGCoverLib {

    public static final String TAG = "com.lge.cover";
    public static final String COVERAPP_PACKAGE = "com.lge.coverapp";

    private static final String LOG_PREFIX = "CoverAppLib :: ";

    /**
     * Array for cover name, $name[0] is cover name for ui, $name[1] is cover name for setting
     * e.g, quickcircle case, [0] is "quickcircle"
     */
    private static SparseArray<String[]> sCoverNameMap = new SparseArray<String[]>();

    static {
        // Index 0 is the UI cover name and index 1 the settings key; several cover types share
        // "quick_view_enable".
        sCoverNameMap.put(0, new String[] { "quickcover",
                "quick_cover_enable" });
        sCoverNameMap.put(1, new String[] { "quickwindow",
                "quick_view_enable" });
        sCoverNameMap.put(2, new String[] { "quickvu",
                "quick_view_enable" });
        sCoverNameMap.put(3, new String[] { "quickcircle",
                "quick_view_enable" });
    }

    /**
     * -1 means not yet read; getCoverType replaces it on first use.
     */
    private static int sCoverType = -1;

    /**
     * Checks whether device support coverapp.
     *
     * @param context
     * @return true if device support coverapp, false otherwise.
     */
    public static boolean isSupportedCover(Context context) {
        // All four checks are evaluated left to right and stop at the first false; at present each
        // of them returns true.
        return isSupportedCoverType(context) && isCoverSettingEnabled(context) && isCoverAppSettingEnabled(context) && isValidatedCoverAttached();
    }

    /**
     * Gets the type of cover that is attached on the device.
     * If none is attached, returns 0.
     * Note that device can not support cover function, So you should use isSupportedCover
     * to check before call this method.
     * The value is read once and cached.
     */
    public static int getCoverType(Context context) {
        // The setting is read once per process; later changes to "cover_type" are not seen. The
        // check and the write are not synchronized, so concurrent first calls may each read the
        // setting.
        if (sCoverType == -1) {
            // Falls back to 0 (no cover attached) when the global setting is absent.
            sCoverType = Settings.Global.getInt(context.getContentResolver(), "cover_type", 0);
        }
        return sCoverType;
    }

    /**
     * send coverapp unregistration intent for register coverapp to foreground or background.
     *
     * @param activity activity that is calling this method, eg. CoverFaceActivity.
     * @category INTENT
     */
    public static void sendCoverAppUnregistrationIntent(final Activity activity) {
        sendCoverAppRegistrationIntent(activity, false);
    }

    /**
     * send coverapp registration intent for register coverapp to foreground.
     *
     * @param activity activity that is calling this method, eg. CoverFaceActivity.
     * @category INTENT
     */
    public static void sendCoverAppRegistrationIntent(final Activity activity) {
        sendCoverAppRegistrationIntent(activity, true);
    }

    private static void sendCoverAppRegistrationIntent(final Activity activity,
            final boolean isRegister) {
        // The receiver gets the caller's fully qualified class name as the app name, so
        // registering and unregistering from the same activity class send matching names.
        final String activityName = activity.getClass().getName();
        Log.d(TAG, LOG_PREFIX + "send CoverAppRegisterationIntent to " + activityName
                + " as " + isRegister);

        final Intent regIntent = new Intent(
                LGCoverIntent.ACTION_COVERAPP_REGI_EVENT);
        regIntent.putExtra(LGCoverIntent.EXTRA_COVERAPP_REGI, isRegister);
        regIntent.putExtra(LGCoverIntent.EXTRA_COVERAPP_APPNAME, activityName);
        activity.sendBroadcast(regIntent);
    }

    /**
     * get the CoverFaceActivity class specified by the cover name.
     *
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getCoverFaceActivityClass(final Context context)
            throws ClassNotFoundException {
        final String fqcn = getCoverFaceActivityClassName(context);
        // asSubclass throws ClassCastException if the loaded class is not an Activity.
        return (Class<? extends Activity>) context.getClassLoader().loadClass(fqcn)
                .asSubclass(Activity.class);
    }

    /**
     * get the CoverFaceActivity class name specified by the cover name.
     */
    public static String getCoverFaceActivityClassName(final Context context) {
        // With the current cover name this yields
        // "com.lge.coverapp.coverface.aka.CoverFaceActivity".
        return "com.lge.coverapp.coverface." + getCoverName(context) + ".CoverFaceActivity";
    }

    /**
     * get the cover name.
     */
    public static String getCoverName(Context context) {
        // A fixed name is returned whatever the context or cover type.
        return "aka";
    }

    private static boolean isCoverAppSettingEnabled(Context context) {
        return true;
    }

    private static boolean isCoverSettingEnabled(Context context) {
        return true;
    }

    private static boolean isSupportedCoverType(Context context)
    {
        return true;
    }

    private static boolean isValidatedCoverAttached()
    {
        return true;
    }
}
