/*
 * Loads haptic effect pattern files from one fixed directory into a static map keyed by effect ID
 * and hands out their raw bytes on request. init first asks supportIVTHaptic, which checks once
 * that the directory exists and that a system property reports motor type 2, then caches that
 * answer. If support holds and no instance exists yet, init creates the singleton and reads every
 * file named in the ID table. If not even one file could be read, it drops the instance and
 * returns false. getPattern returns null until an init succeeds. All public methods are static
 * synchronized, so loading and lookups never overlap.
 */
package com.lge.music.phonecert.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class IVTHapticUtil {

    private static final String TAG = IVTHapticUtil.class.getSimpleName();

    /**
     * True on every build type other than "user", and read only by printDebugLog, so debug lines
     * appear only on such builds.
     */
    private static final boolean DEBUG_NOTUSER = !Build.TYPE.equals("user");
    private Context mContext;
    /**
     * Every pattern file name is resolved against this directory, and whether it exists is one of
     * the two support conditions.
     */
    private static final File sDefaultPath = new File("/product/media/audio/ivt/");

    /**
     * Non-null only after init has loaded at least one pattern, and getPattern uses it as its
     * "loaded" flag.
     */
    private static IVTHapticUtil sInstance;
    /**
     * Cached file bytes by effect ID. Only loadIVTHapticPatternsLocked fills it, and only with
     * files that read without error.
     */
    private static Map<Integer, byte[]> sIVTHapticPatterns = new HashMap<Integer, byte[]>();

    /**
     * Null means support has not been checked yet. After the first supportIVTHaptic call it holds
     * that answer for the rest of the process.
     */
    private static Boolean sSupportIVTHaptic = null;

    /**
     * Fixed table of effect ID to file name, filled once by the static block below. An ID not
     * listed here can never be loaded or returned by getPattern.
     */
    private static Map<Integer, String> sIVTHapticPatternFiles = new HashMap<Integer, String>();

    static {
        sIVTHapticPatternFiles.put(1,
                "Virtual_Key.ivt");
        sIVTHapticPatternFiles.put(0,
                "Long_Press.ivt");
        sIVTHapticPatternFiles.put(3,
                "Keyboard_Tap.ivt");

        // From here the IDs run consecutively from 65537 to 65601, one file each. Adding an effect
        // needs a new key here and a matching file in sDefaultPath.
        sIVTHapticPatternFiles.put(65537,
                "LG_Keyboard.ivt");
        sIVTHapticPatternFiles.put(65538,
                "LG_Keyboard_Spacebar.ivt");
        sIVTHapticPatternFiles.put(65539,
                "LG_Keyboard_Delete.ivt");

        sIVTHapticPatternFiles.put(65540,
                "Tick_Heavy.ivt");
        sIVTHapticPatternFiles.put(65541,
                "Tick_Medium.ivt");
        sIVTHapticPatternFiles.put(65542,
                "Tick_Light.ivt");

        sIVTHapticPatternFiles.put(65543,
                "Effect_Toggle.ivt");
        sIVTHapticPatternFiles.put(65544,
                "Effect_Delete.ivt");
        sIVTHapticPatternFiles.put(65545,
                "Effect_Bounce.ivt");
        sIVTHapticPatternFiles.put(65546,
                "Effect_Capture.ivt");

        sIVTHapticPatternFiles.put(65547,
                "Feedback_Success.ivt");
        sIVTHapticPatternFiles.put(65548,
                "Feedback_Failure.ivt");
        sIVTHapticPatternFiles.put(65549,
                "Feedback_System.ivt");

        sIVTHapticPatternFiles.put(65550,
                "LGPay_Launch.ivt");
        sIVTHapticPatternFiles.put(65551,
                "LGPay_Swipe.ivt");
        sIVTHapticPatternFiles.put(65552,
                "LGPay_Mme.ivt");
        sIVTHapticPatternFiles.put(65553,
                "LGPay_Mme_Last.ivt");

        sIVTHapticPatternFiles.put(65554,
                "LG_Keyboard_Delete_Long.ivt");

        sIVTHapticPatternFiles.put(65555,
                "Bounce_1.ivt");
        sIVTHapticPatternFiles.put(65556,
                "Bounce_2.ivt");
        sIVTHapticPatternFiles.put(65557,
                "Bounce_3.ivt");

        sIVTHapticPatternFiles.put(65558,
                "Camera_1.ivt");
        sIVTHapticPatternFiles.put(65559,
                "Camera_2.ivt");
        sIVTHapticPatternFiles.put(65560,
                "Camera_3.ivt");

        sIVTHapticPatternFiles.put(65561,
                "Effect_1.ivt");
        sIVTHapticPatternFiles.put(65562,
                "Effect_2.ivt");
        sIVTHapticPatternFiles.put(65563,
                "Effect_3.ivt");
        sIVTHapticPatternFiles.put(65564,
                "Effect_4.ivt");
        sIVTHapticPatternFiles.put(65565,
                "Effect_5.ivt");
        sIVTHapticPatternFiles.put(65566,
                "Effect_6.ivt");
        sIVTHapticPatternFiles.put(65567,
                "Effect_7.ivt");
        sIVTHapticPatternFiles.put(65568,
                "Effect_8.ivt");
        sIVTHapticPatternFiles.put(65569,
                "Effect_9.ivt");
        sIVTHapticPatternFiles.put(65570,
                "Effect_10.ivt");

        sIVTHapticPatternFiles.put(65571,
                "Bounce_Normal.ivt");
        sIVTHapticPatternFiles.put(65572,
                "Bounce_Light.ivt");
        sIVTHapticPatternFiles.put(65573,
                "Camera_Shutter.ivt");
        sIVTHapticPatternFiles.put(65574,
                "Camera_Zoom_Grid.ivt");
        sIVTHapticPatternFiles.put(65575,
                "Camera_Zoom_Bounce.ivt");
        sIVTHapticPatternFiles.put(65576,
                "Camera_Focus_Normal.ivt");
        sIVTHapticPatternFiles.put(65577,
                "Camera_Focus_Light.ivt");

        sIVTHapticPatternFiles.put(65578,
                "Effect_Home_Apps.ivt");
        sIVTHapticPatternFiles.put(65579,
                "Effect_Home_Shortcut.ivt");
        sIVTHapticPatternFiles.put(65580,
                "Effect_Floating_Bar.ivt");
        sIVTHapticPatternFiles.put(65581,
                "Effect_Grid_Heavy.ivt");
        sIVTHapticPatternFiles.put(65582,
                "Effect_Grid_Medium.ivt");
        sIVTHapticPatternFiles.put(65583,
                "Effect_Grid_Light.ivt");

        sIVTHapticPatternFiles.put(65584,
                "Button_Heavy.ivt");
        sIVTHapticPatternFiles.put(65585,
                "Button_Medium.ivt");
        sIVTHapticPatternFiles.put(65586,
                "Button_Light.ivt");

        sIVTHapticPatternFiles.put(65587,
                "Effect_Transition_1.ivt");
        sIVTHapticPatternFiles.put(65588,
                "Effect_Transition_2.ivt");
        sIVTHapticPatternFiles.put(65589,
                "Effect_Transition_3.ivt");

        sIVTHapticPatternFiles.put(65590,
                "Feedback_Select.ivt");
        sIVTHapticPatternFiles.put(65591,
                "Feedback_Warning_Heavy.ivt");
        sIVTHapticPatternFiles.put(65592,
                "Feedback_Warning_Light.ivt");

        sIVTHapticPatternFiles.put(65593,
                "Camera_Animation_Breathing.ivt");
        sIVTHapticPatternFiles.put(65594,
                "Camera_Animation_Wave.ivt");

        sIVTHapticPatternFiles.put(65595,
                "Feedback_Suggestion.ivt");

        sIVTHapticPatternFiles.put(65596,
                "Boombox_Gesture.ivt");
        sIVTHapticPatternFiles.put(65597,
                "Boombox_Shake.ivt");
        sIVTHapticPatternFiles.put(65598,
                "Boombox_Play.ivt");
        sIVTHapticPatternFiles.put(65599,
                "Boombox_Heavy.ivt");
        sIVTHapticPatternFiles.put(65600,
                "Boombox_Medium.ivt");
        sIVTHapticPatternFiles.put(65601,
                "Boombox_Light.ivt");
    }

    /**
     * Private, so init is the only place an instance is created.
     */
    private IVTHapticUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Reads each file in the table and stores only the successful reads, then returns the map
     * size, which init treats as success when non-zero. For example, if only Tick_Heavy.ivt and
     * Tick_Light.ivt are present, this returns 2, init succeeds, and getPattern returns null for
     * every other ID.
     */
    private int loadIVTHapticPatternsLocked() {
        for (Integer id : sIVTHapticPatternFiles.keySet()) {
            byte[] patterns = getPatternFromFile(sIVTHapticPatternFiles.get(id));
            if (patterns != null) {
                printDebugLog("load pattern = " + id);
                sIVTHapticPatterns.put(id, patterns);
            }
        }
        return sIVTHapticPatterns.size();
    }

    /**
     * Reads the whole file in one call into an array sized by available(). Any IOException, such
     * as a missing file, is logged as a warning and yields null, so the caller just skips that ID.
     */
    private byte[] getPatternFromFile(String patternFile) {
        byte[] patterns = null;
        try {
            try (FileInputStream fis = new FileInputStream(sDefaultPath + "/"
                    + patternFile)) {
                patterns = new byte[fis.available()];
                fis.read(patterns);
            }
        } catch (IOException e) {
            Slog.w(TAG, "Catch IOException while load pattern " + patternFile, e);
            patterns = null;
        }
        return patterns;
    }

    public synchronized static boolean init(Context context) {
        // Checking support first means an unsupported device never creates an instance or touches
        // the pattern files.
        if (!supportIVTHaptic(context)) {
            printDebugLog("not support IVT haptic feedback");
            return false;
        }
        // After one successful load, later calls return true without reading the files again.
        if (sInstance == null) {
            sInstance = new IVTHapticUtil(context);
            if (sInstance.loadIVTHapticPatternsLocked() == 0) {
                // Resetting to null lets a later init call retry the whole load instead of keeping
                // an empty instance.
                sInstance = null;
                Slog.e(TAG, "Can't get any pattern");
                return false;
            }
        }
        printDebugLog("init completed");
        return true;
    }

    /**
     * Returns the cached array itself, so a caller that writes into it changes what every later
     * caller receives.
     */
    public synchronized static byte[] getPattern(int effectId) {
        if (sInstance == null) {
            return null;
        }
        return sIVTHapticPatterns.get(effectId);
    }

    /**
     * The check runs once. The result is false when the directory is missing or the property, read
     * with a default of 0, is anything but 2. Because the answer is cached, later changes to
     * either are not seen.
     */
    public synchronized static boolean supportIVTHaptic(Context context) {
        if (sSupportIVTHaptic == null) {
            if (!sDefaultPath.exists() || ((SystemProperties.getInt(
                            "ro.product.lge.config.motor_type", 0) != 2))) {
                sSupportIVTHaptic = false;
            } else {
                sSupportIVTHaptic = true;
            }
        }
        return sSupportIVTHaptic;
    }

    /**
     * Writes only when DEBUG_NOTUSER is true, so production logs stay free of per-pattern lines.
     */
    private static void printDebugLog(String str) {
        if (DEBUG_NOTUSER) {
            Slog.d(TAG, str);
        }
    }
}
