package com.lge.music.config;

import android.content.Context;
import android.os.SystemProperties;

import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.util.ELog;

/**
 * What the device is: its market and the features its build carries. initialize reads each flag
 * from the device's system properties; an unset property leaves the value of a plain open-market
 * phone given here.
 */
public class MusicConfig {

    /**
     * Market operator code: 2000 LG U+, 5000 Verizon, 6000 AT&T, 7000 NTT docomo, 10000 Vodafone;
     * 0 is open market.
     */
    public static int CARRIER = 0;

    /**
     * Market country ("CN", "JP", "US", ...); "" is open market.
     */
    public static String COUNTRY = "";

    /**
     * 1 is the operator's cloud (U+Box); 0 is none.
     */
    public static int CLOUD_TYPE = 0;

    public static boolean SUPPORT_INAPPAD = false;
    public static boolean TABLET_UI = false;
    public static boolean SUPPORT_LGU_CNAS = false;
    public static boolean PINCH_ZOOM = true;
    public static boolean IS_QUAD_DAC = false;
    public static boolean SUPPORT_GLOBAL_AUDIO_EFFECT = false;
    public static boolean SUPPORT_HIFI_MODE = false;
    public static boolean SUPPORT_BIGPOND = false;

    private static boolean sIs070Player = false;
    private static boolean sSpeakerEQSupported = false;

    /**
     * The equalizer effect set of the device; -1 is none (only pitch and speed are offered).
     */
    private static int sAudioEffectType = -1;

    /**
     * 0 none, 1 beat light (flash light), 2 boombox show.
     */
    private static int sPhonecertType = 0;

    public static void initialize(Context context) {
        CARRIER = SystemProperties.getInt("ro.lge.music.carrier", 0);
        COUNTRY = SystemProperties.get("ro.lge.music.country", "");
        CLOUD_TYPE = SystemProperties.getInt("ro.lge.music.cloud_type", 0);
        SUPPORT_INAPPAD = SystemProperties.getBoolean("ro.lge.music.inappad", false);
        TABLET_UI = Constants.isTabletDevice();
        SUPPORT_LGU_CNAS = SystemProperties.getBoolean("ro.lge.music.lgu_cnas", false);
        PINCH_ZOOM = SystemProperties.getBoolean("ro.lge.music.pinch_zoom", true);
        IS_QUAD_DAC = SystemProperties.getBoolean("ro.lge.music.quad_dac", false);
        SUPPORT_GLOBAL_AUDIO_EFFECT = SystemProperties.getBoolean("ro.lge.music.global_audio_effect",
                false);
        SUPPORT_HIFI_MODE = SystemProperties.getBoolean("ro.lge.music.hifi_mode", false);
        SUPPORT_BIGPOND = SystemProperties.getBoolean("ro.lge.music.bigpond", false);
        sIs070Player = SystemProperties.getBoolean("ro.lge.music.070_player", false);
        sSpeakerEQSupported = SystemProperties.getBoolean("ro.lge.music.speaker_eq", false);
        sAudioEffectType = SystemProperties.getInt("ro.lge.music.audio_effect_type", -1);
        sPhonecertType = SystemProperties.getInt("ro.lge.music.phonecert_type", 0);

        ELog.i("CARRIER = " + CARRIER + ", COUNTRY = " + COUNTRY + ", CLOUD_TYPE = " + CLOUD_TYPE
                + ", SUPPORT_INAPPAD = " + SUPPORT_INAPPAD + ", TABLET_UI = " + TABLET_UI
                + ", audioEffectType = " + sAudioEffectType + ", phonecertType = " + sPhonecertType);
    }

    public static int getAudioEffectType() {
        return sAudioEffectType;
    }

    /**
     * Whether the equalizer also applies to the speaker; without it the EQ needs a headset.
     */
    public static boolean isSpeakerEQSupported() {
        return sSpeakerEQSupported;
    }

    public static int getPhonecertType() {
        return sPhonecertType;
    }

    /**
     * The 070 player build: "set as ringtone" is its only ringtone item.
     */
    public static boolean is070Player() {
        return sIs070Player;
    }
}
